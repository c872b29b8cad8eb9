/*
 * Supplies what the inherited create-account fragment needs: the background task service class
 * from application settings and a view model shared through the hosting activity.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.register

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.create_account.AbstractCreateAccountFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking.AbstractUserProfileViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileViewModel

class CreateAccountFragment : AbstractCreateAccountFragment() {
    override val backgroundTaskServiceClass: Class<*> = BaseTreespotApplication.settings.backgroundTaskServiceClass

    override val viewModel: AbstractUserProfileViewModel by lazy {
        // Activity scope lets fragments in the same activity share one UserProfileViewModel;
        // activity!! throws if this is first read while the fragment is detached.
        ViewModelProviders.of(activity!!).get(UserProfileViewModel::class.java)
    }
}
