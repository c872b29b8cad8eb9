/*
 * Background task that refreshes media for a single quest. It reads the quest id from the extras
 * Bundle, finds that quest's games, and keeps only the tasks belonging to those games. It then
 * hands them to DownloadQuestMediaProvider.downloadQuestMedia with onlyTheseTasks set. The
 * provider both downloads outdated files and deletes stale ones, so the filtered list limits both
 * steps to this quest.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import android.os.Bundle
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestGameSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestTaskSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class DownloadMediaForSingleQuestTask(private val extras: Bundle) : BackgroundTask(QuestTaskConstants.UPDATE_MEDIA_FOR_SINGLE_QUEST_TASK) {

    override fun doExecute(
        receiver: (TaskState) -> Unit,
        errorReceiver: (TaskServiceState.ERROR) -> Unit
    ) {
        // Only this quest's tasks are passed, so the cleanup keeps the files of all other tasks.
        DownloadQuestMediaProvider.downloadQuestMedia(receiver, prepareQuestTasks(), onlyTheseTasks = true)
    }

    private fun prepareQuestTasks(): List<QuestTask> {
        val questId = extras.questId
        val questGameRepository = QuestGameRepository(QuestTaskRepository(QuestTaskConverter()))
        // Selects quest games whose quest id equals the requested id, and only their ids are kept.
        val questGameSql = QuestGameSqlBuilder().withQuestId().filterByQuestId { FilterOption.EQ(it, questId) }.buildSql()
        // A quest id of 0 means no quest, so no tasks are selected
        val questGameIdsInQuest = if (questId != 0) questGameRepository.simpleGetAndConvertItems(questGameSql).map { it.id } else listOf()
        // Loads all quest tasks with type, modify date and quest game id, then filters them in
        // memory. The game id column is required because the filter below compares it.
        val questTaskSql = QuestTaskSqlBuilder().withType().withDateModify().withQuestGameId().buildSql()
        val questTaskRepository = questGameRepository.questTaskRepository
        // If the quest has no games, the result is empty. downloadQuestMedia then sends no
        // progress, and with onlyTheseTasks no file matches an empty id list, so nothing is
        // deleted.
        return questTaskRepository.simpleGetAndConvertItems(questTaskSql).filter { it.questGameId in questGameIdsInQuest }
    }
}
