/*
 * Plugs a view model, a binder over the fragment's root view and a layout resource into the
 * inherited user-info fragment.
 */
package pl.norririo.treespot.application_quest.screen.quest.list.user_info

import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.treespot_quest_framework.binder.BaseUserInfoBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.AbstractUserInfoFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.AbstractUserViewModel
import pl.norririo.treespot.application_quest.R

class UserInfoFragment : AbstractUserInfoFragment() {

    override val userViewModel: AbstractUserViewModel by lazy {
        ViewModelProviders.of(this).get(UserViewModel::class.java)
    }

    /**
     * This is lazy because the fragment's view is null until it has been created, so building the
     * binder any earlier would fail the cast.
     */
    override val questUserInfoBinder: BaseUserInfoBinder by lazy {
        BaseUserInfoBinder(view as ViewGroup, context)
    }

    override val layoutId: Int = R.layout.layout_user_info

}
