package pl.norririo.framework.treespot_framework.settings.offlineDataProviders

import java.io.File

import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider

/**
 * The panoramas kept offline in the folder PANORAMA_DIRECTORY of the app's internal storage. The
 * main database lists no panoramas, so how many there are to keep can't be told.
 */
class PanoramaDataProvider : OfflineDataProvider {

    override val offlineDataType: OfflineDataType = OfflineDataType.PANORAMAS

    private val files: List<File>
        get() = File(BaseTreespotApplication.application.filesDir, PANORAMA_DIRECTORY).listFiles()?.filter { it.isFile }.orEmpty()

    override suspend fun loadSizeInMB(): Float? = withContext(DispatcherProvider.IO) {
        files.sumOf { it.length() }.toFloat() / (1024f * 1024f)
    }

    override suspend fun loadCachedFilesSize(): Int? = withContext(DispatcherProvider.IO) { files.size }

    override suspend fun loadTotalFilesSize(): Int? = null

    companion object {
        const val PANORAMA_DIRECTORY = "panorama"
    }
}
