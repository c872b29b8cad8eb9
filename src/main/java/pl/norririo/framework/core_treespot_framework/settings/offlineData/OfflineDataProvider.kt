package pl.norririo.framework.core_treespot_framework.settings.offlineData

import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType

/**
 * How much of one kind of offline data the device holds; null where it can't be told.
 */
interface OfflineDataProvider {

    val offlineDataType: OfflineDataType

    suspend fun loadSizeInMB(): Float?

    /**
     * How many of the files are on the device.
     */
    suspend fun loadCachedFilesSize(): Int?

    /**
     * How many files there are to keep.
     */
    suspend fun loadTotalFilesSize(): Int?
}
