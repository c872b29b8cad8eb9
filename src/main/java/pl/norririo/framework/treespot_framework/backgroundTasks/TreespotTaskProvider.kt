package pl.norririo.framework.treespot_framework.backgroundTasks

import android.os.Bundle

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core_treespot_framework.backgroundTask.DownloadDatabaseTask
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.TreespotDatabaseManager

/**
 * The background tasks of the main database's content (TreespotTaskConstants): the router and its
 * GPX files, the database update, and the offline pictures and sounds.
 */
class TreespotTaskProvider {

    val tasks: List<BackgroundTask> = listOf(
        CreateBaseRouterTask(),
        LoadGpxFilesTask(),
        DownloadGpxTask(),
        DownloadDatabaseTask(taskId = TreespotTaskConstants.UPDATE_DATABASE_TASK, databaseUpdater = TreespotDatabaseManager),
        DownloadPicturesTask(),
        DownloadAudioTask()
    )

    /**
     * The offline map's task needs the area to download (see DownloadMapTask).
     */
    fun getDownloadMapTask(mapParams: Bundle): BackgroundTask = DownloadMapTask(mapParams)
}
