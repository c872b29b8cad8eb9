/*
 * Counts cached pictures by asking Glide, for each URL from loadUrls, for its file with loading
 * from the network forbidden. A miss comes out of get as ExecutionException and counts as absent.
 * Each outcome is logged under label. The total is just the number of URLs, and subclasses supply
 * only the URLs.
 */
package pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.concurrent.ExecutionException

import pl.norririo.framework.core_treespot_framework.settings.OfflinePhotoLogger
import pl.norririo.framework.core_treespot_framework.settings.offlineData.photo.PhotoDataProvider

/**
 * Pictures kept offline in the image cache, which DownloadPicturesTask fills: those at the
 * addresses of loadUrls; label names them in the log.
 */
abstract class CachedPicturesDataProvider(protected val context: Context, private val label: String) : PhotoDataProvider {

    /**
     * Blocking.
     */
    abstract fun loadUrls(): List<String>

    override suspend fun loadCachedFilesSize(): Int? = loadUrls().count { url ->
        try {
            // get blocks the calling thread until Glide answers.
            Glide.with(context).asFile().load(url).apply(RequestOptions().onlyRetrieveFromCache(true)).submit().get()
            OfflinePhotoLogger.logSuccessLoading(url, label)
            true
        } catch (e: ExecutionException) {
            OfflinePhotoLogger.logFailLoading(url, label)
            false
        }
    }

    override suspend fun loadTotalFilesSize(): Int? = loadUrls().size
}
