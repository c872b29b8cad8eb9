/*
 * Reports how much offline photo data the device holds. loadSizeInMB walks the image cache folder
 * on the IO dispatcher and adds up the file lengths. Both counts go through sum, which asks each
 * photo provider in list order.
 */
package pl.norririo.framework.core_treespot_framework.settings.offlineData.photo

import android.content.Context

import com.bumptech.glide.Glide

import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider

/**
 * The offline pictures: the image cache's size, and the counts of all photoProviders together
 * (null when none of them can tell).
 */
class OfflinePhotoDataProvider(
    private val context: Context,
    private val photoProviders: List<PhotoDataProvider>
) : OfflineDataProvider {

    override val offlineDataType: OfflineDataType = OfflineDataType.PHOTOS

    override suspend fun loadSizeInMB(): Float? = withContext(DispatcherProvider.IO) {
        // Divides bytes by 1024 twice, so 3,145,728 cached bytes give 3.0. It is null when Glide
        // has no cache folder.
        Glide.getPhotoCacheDir(context)?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() }
            ?.toFloat()?.div(1024f * 1024f)
    }

    override suspend fun loadCachedFilesSize(): Int? = sum { it.loadCachedFilesSize() }

    override suspend fun loadTotalFilesSize(): Int? = sum { it.loadTotalFilesSize() }

    private suspend fun sum(count: suspend (PhotoDataProvider) -> Int?): Int? = withContext(DispatcherProvider.IO) {
        // Providers answering null are skipped. If none answers, or the list is empty, the result
        // is null, not 0. Answers 3, null and 5 give 8.
        photoProviders.mapNotNull { count(it) }.takeIf { it.isNotEmpty() }?.sum()
    }
}
