/*
 * Gives ViewModelProviders a concrete class for the abstract summary view model and adds nothing
 * to it.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractQuestSummaryViewModel

class QuestSummaryViewModel : AbstractQuestSummaryViewModel()
