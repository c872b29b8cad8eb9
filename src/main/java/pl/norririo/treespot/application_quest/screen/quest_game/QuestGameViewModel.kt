/*
 * Gives the shared quest game view model a concrete repository, built from a task repository and
 * its converter.
 */
package pl.norririo.treespot.application_quest.screen.quest_game

import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.AbstractQuestGameViewModel
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository

class QuestGameViewModel : AbstractQuestGameViewModel(){

    /**
     * Built in the initializer, so each view model instance gets its own new repository chain.
     */
    override val repository: QuestGameRepository = QuestGameRepository(QuestTaskRepository(QuestTaskConverter()))
}
