/*
 * Adds nothing to AbstractQuestViewModel; QuestGameFragment requests it as a concrete class
 * through ViewModelProviders.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel

class QuestGameDetailViewModel : AbstractQuestViewModel()
