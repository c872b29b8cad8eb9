/*
 * A long-running offline task that gathers image URLs from three providers, in order: item photos,
 * category icons, category markers. It hands each URL to the application's image manager. Each
 * download is waited for before the next starts, so they run one at a time, with progress reported
 * through downloadingPhotoTask's state.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import android.util.Log

import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.backgroundTask.downloadingPhotoTask
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo.CategoryIconsDataProvider
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo.CategoryMarkersDataProvider
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo.TreespotPhotosDataProvider

/**
 * Puts into the image cache the items' photos and the categories' icons and markers. A picture
 * that can't be downloaded is skipped.
 */
class DownloadPicturesTask : OfflineDataTask(TreespotTaskConstants.DOWNLOAD_PICTURES_TASK) {

    override fun download(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        val application = BaseTreespotApplication.application
        // flatMap keeps duplicates, so a URL listed by two providers is passed to downloadOnly
        // twice.
        val urls = listOf(TreespotPhotosDataProvider(application), CategoryIconsDataProvider(application), CategoryMarkersDataProvider(application))
            .flatMap { it.loadUrls() }
        val imageManager = BaseTreespotApplication.imageManager
        forEachWithProgress(urls, downloadingPhotoTask, receiver) { url ->
            try {
                // blockingGet holds the task's thread until the Single finishes, and rethrows its
                // error here so the catch below handles it.
                imageManager.downloadOnly(url).blockingGet()
            } catch (e: Exception) {
                // Logging and moving on means one bad URL does not stop the others, and progress
                // is still reported for it.
                Log.w(TAG, "Not downloaded: $url", e)
            }
        }
    }

    private companion object {
        const val TAG = "DownloadPictures"
    }
}
