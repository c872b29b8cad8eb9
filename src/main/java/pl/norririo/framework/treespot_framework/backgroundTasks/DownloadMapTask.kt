/*
 * A long-running offline task built around a Bundle of map parameters. It reads the bounds and the
 * zoom range. It asks OfflineMapDataProvider for the tiles covering them and drops the tiles whose
 * fileName the map FileProvider already has. It then downloads the rest one by one and saves each
 * under its fileName, reporting progress after each tile.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import android.os.Bundle

import com.google.android.gms.maps.model.LatLngBounds

import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.OfflineMapDataProvider
import pl.norririo.library.file_manager_library.FileLoader

/**
 * Downloads into the map folder the tiles of the area mapParams gives ("offlineMapsBounds",
 * "minOfflineMapsZoom", "maxOfflineMapsZoom") that are not there yet, from the server's
 * media/map/<zoom>/<x>/<y>. A tile that can't be downloaded is skipped.
 */
class DownloadMapTask(private val mapParams: Bundle) : OfflineDataTask(TreespotTaskConstants.DOWNLOAD_MAP_TASK) {

    override fun download(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        // A missing or wrongly typed parameter ends the task quietly, before any progress is
        // reported.
        val bounds = mapParams.getParcelable<LatLngBounds>("offlineMapsBounds") ?: return
        val minZoom = mapParams.getSerializable("minOfflineMapsZoom") as? Int ?: return
        val maxZoom = mapParams.getSerializable("maxOfflineMapsZoom") as? Int ?: return
        val application = BaseTreespotApplication.application
        val provider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.MAP)
        // Checking exists before downloading means a run that stopped part way through resumes
        // with only the tiles still missing.
        val missing = OfflineMapDataProvider.tiles(bounds, minZoom, maxZoom).filter { !provider.exists(it.fileName) }
        val baseUrl = TreespotDatabaseManager.baseUrl
        val loader = FileLoader.OnlineLoader(application)
        // The path is zoom, x, y; for example, a tile at zoom 12, x 2280, y 1390 is requested at
        // baseUrl + "media/map/12/2280/1390", and a null load skips the save.
        forEachWithProgress(missing, TaskState(application.getString(R.string.downloading_map)), receiver) { tile ->
            loader.load("${baseUrl}media/map/${tile.zoom}/${tile.x}/${tile.y}")?.let { provider.save(tile.fileName, it) }
        }
    }
}
