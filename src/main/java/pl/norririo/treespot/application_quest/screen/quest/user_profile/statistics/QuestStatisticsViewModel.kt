/*
 * Concrete subclass of the abstract statistics view model, with no members of its own, so
 * ViewModelProviders can create it by class.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.statistics

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.statistics.AbstractQuestStatisticsViewModel

class QuestStatisticsViewModel : AbstractQuestStatisticsViewModel()
