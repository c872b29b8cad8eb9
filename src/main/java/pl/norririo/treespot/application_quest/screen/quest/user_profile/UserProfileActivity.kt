/*
 * Hosts the user profile screen by giving the base activity a profile fragment and a fixed title.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class UserProfileActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = UserProfileFragment()

    /**
     * The title relay is built on first access from a string resource.
     */
    override val titleProvider: RxRelay<String> by lazy { TitleProvider.withSimple(R.string.my_profile) }


}
