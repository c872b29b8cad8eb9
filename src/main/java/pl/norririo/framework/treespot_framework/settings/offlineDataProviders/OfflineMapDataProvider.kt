package pl.norririo.framework.treespot_framework.settings.offlineDataProviders

import com.google.android.gms.maps.model.LatLngBounds

import java.io.File

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider

/**
 * The map tiles kept offline (DownloadMapTask): those of the settings' offline area at its zoom
 * levels, each in the map folder as <zoom>_<x>_<y>.png.
 */
class OfflineMapDataProvider : OfflineDataProvider {

    override val offlineDataType: OfflineDataType = OfflineDataType.MAP

    private val provider
        get() = BaseTreespotApplication.fileSettings.getFileProvider(FileType.MAP)

    override suspend fun loadSizeInMB(): Float? = withContext(DispatcherProvider.IO) {
        (File(provider.path).listFiles()?.sumOf { it.length() } ?: 0L).toFloat() / (1024f * 1024f)
    }

    override suspend fun loadCachedFilesSize(): Int? = withContext(DispatcherProvider.IO) {
        val provider = provider
        settingsTiles().count { provider.exists(it.fileName) }
    }

    override suspend fun loadTotalFilesSize(): Int? = settingsTiles().size

    private fun settingsTiles(): List<Tile> = BaseTreespotApplication.settings.run {
        tiles(offlineMapsBounds, minOfflineMapsZoom, maxOfflineMapsZoom)
    }

    /**
     * A tile of the web map grid: at zoom, 2^zoom columns (x, from longitude -180) and rows (y,
     * from the north).
     */
    data class Tile(val zoom: Int, val x: Int, val y: Int) {
        val fileName: String
            get() = "${zoom}_${x}_$y.png"
    }

    companion object {

        /**
         * The tiles that cover bounds at each zoom from minZoom to maxZoom.
         */
        fun tiles(bounds: LatLngBounds, minZoom: Int, maxZoom: Int): List<Tile> = (minZoom..maxZoom).flatMap { zoom ->
            val columns = column(bounds.southwest.longitude, zoom)..column(bounds.northeast.longitude, zoom)
            val rows = row(bounds.northeast.latitude, zoom)..row(bounds.southwest.latitude, zoom)
            columns.flatMap { x -> rows.map { y -> Tile(zoom, x, y) } }
        }

        private fun column(longitude: Double, zoom: Int): Int = floor((longitude + 180) / 360 * (1 shl zoom)).toInt()

        private fun row(latitude: Double, zoom: Int): Int {
            val radians = Math.toRadians(latitude)
            return floor((1 - ln(tan(radians) + 1 / cos(radians)) / PI) / 2 * (1 shl zoom)).toInt()
        }
    }
}
