/*
 * Gives the shared task view model a QuestTaskRepository that converts data with
 * QuizTaskConverter, so quest task screens work with quiz tasks.
 */
package pl.norririo.treespot.application_quest.screen.quest_task

import pl.norririo.framework.treespot_quest_framework.converter.QuizTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskViewModel
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository

class QuizTaskViewModel : AbstractQuestTaskViewModel() {

    override val repository: QuestTaskRepository = QuestTaskRepository(
        QuizTaskConverter()
    )
}
