/*
 * A boot-time task that selects every item whose item.type equals TRIP through ItemSqlBuilder and
 * ItemRepository. It then requests each trip's route from the server and writes it into the
 * GPX_DIRECTORY folder, reporting progress after each trip. It does not extend OfflineDataTask, so
 * there is no Wi-Fi check. Every trip is requested, even one whose file is already there.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.library.file_manager_library.FileLoader
import pl.norririo.library.file_manager_library.FileProvider
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * Downloads the route of each trip of the database from the server's media/gpx/<trip id> into the
 * router's GPX folder as <trip id>.gpx; a trip the server has no route for keeps its file, if any.
 */
class DownloadGpxTask : BackgroundTask(TreespotTaskConstants.DOWNLOAD_GPX_TASK, forceStart = true, enable = true, boot = true) {

    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        val application = BaseTreespotApplication.application
        val state = TaskState(application.getString(R.string.downloading_gpx_files))
        // Only each trip's id is used below, both for the URL and for the file name.
        val trips = ItemRepository(SimpleItemConverter()).simpleGetAndConvertItems(
            ItemSqlBuilder().filterByType { FilterOption.EQ(it, CategoryType.TRIP.name) }.buildSql()
        )
        val baseUrl = TreespotDatabaseManager.baseUrl
        val loader = FileLoader.OnlineLoader(application)
        // Files are written by name inside GPX_DIRECTORY; for example, trip 12 is requested at
        // baseUrl + "media/gpx/12" and saved as "12." followed by GPX_EXTENSION.
        val provider = FileProvider(application, ControlledRouterImpl.GPX_DIRECTORY)
        trips.forEachIndexed { index, trip ->
            loader.load("${baseUrl}media/gpx/${trip.id}")?.let { provider.save("${trip.id}.${ControlledRouterImpl.GPX_EXTENSION}", it) }
            // Progress is reported whether or not the download for this trip returned data, so it
            // advances over every trip in the list.
            receiver(state.copy(progress = TaskState.calcProgress(index, trips.size)))
        }
    }
}
