/*
 * Concrete profile view model that adds nothing to its abstract base class.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking.AbstractUserProfileViewModel

class UserProfileViewModel : AbstractUserProfileViewModel()
