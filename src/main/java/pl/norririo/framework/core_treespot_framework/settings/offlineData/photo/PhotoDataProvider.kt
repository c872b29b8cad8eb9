package pl.norririo.framework.core_treespot_framework.settings.offlineData.photo

/**
 * One source of pictures kept offline in the image cache: how many of its pictures are cached and
 * how many it has.
 */
interface PhotoDataProvider {

    suspend fun loadCachedFilesSize(): Int?

    suspend fun loadTotalFilesSize(): Int?
}
