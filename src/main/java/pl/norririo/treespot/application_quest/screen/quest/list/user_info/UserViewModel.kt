/*
 * Adds nothing and gives the provider a concrete type to create.
 */
package pl.norririo.treespot.application_quest.screen.quest.list.user_info

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.AbstractUserViewModel

class UserViewModel : AbstractUserViewModel()
