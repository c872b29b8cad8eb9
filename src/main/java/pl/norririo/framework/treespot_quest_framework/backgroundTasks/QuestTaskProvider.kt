/*
 * Groups the quest module's background tasks. It exposes a fixed list of tasks built when the
 * provider is created, plus factory methods for tasks that need a Bundle of extras.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import android.os.Bundle
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core_treespot_framework.backgroundTask.DownloadDatabaseTask
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants

class QuestTaskProvider {

    /**
     * Built once per provider instance, so each new provider creates new task objects. The
     * extras-driven tasks are not in this list.
     */
    val tasks: List<BackgroundTask> =
        listOf(
            DownloadDatabaseTask(
                taskId = QuestTaskConstants.UPDATE_QUEST_DATABASE_TASK,
                databaseUpdater = QuestDatabaseManager
            ),
            DownloadQuestMediaTask(),
            DownloadQuestPhotosTask()
        )

    /**
     * Returns a new task for each call, wrapping the given extras.
     */
    fun getDownloadMediaForSingleQuest(extras: Bundle): BackgroundTask = DownloadMediaForSingleQuestTask(extras)
    fun getSendQuestsTask(extras: Bundle): BackgroundTask = SendQuestsTasks(extras)

}
