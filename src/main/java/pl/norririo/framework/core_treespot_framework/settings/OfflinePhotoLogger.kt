package pl.norririo.framework.core_treespot_framework.settings

import android.util.Log

/**
 * Logs which pictures were found in the offline cache while counting them.
 */
object OfflinePhotoLogger {

    private const val TAG = "OfflinePhotos"

    fun logSuccessLoading(url: String, label: String) {
        Log.d(TAG, "$label cached: $url")
    }

    fun logFailLoading(url: String, label: String) {
        Log.d(TAG, "$label not cached: $url")
    }
}
