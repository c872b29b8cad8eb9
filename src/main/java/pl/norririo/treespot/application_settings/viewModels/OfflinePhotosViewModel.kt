/*
 * Adds deletion of cached offline photos to the shared offline-data view model. Clearing runs as
 * one coroutine. Glide's disk cache is cleared on the IO dispatcher and its memory cache on the
 * main dispatcher, and photo synchronization is switched off only after both.
 */
package pl.norririo.treespot.application_settings.viewModels

import android.content.Context

import com.bumptech.glide.Glide

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider

class OfflinePhotosViewModel(
    offlineDataProvider: OfflineDataProvider,
    synchronizationPreferences: SynchronizationPreferences,
    serviceTaskProvider: ServiceTaskProvider,
    emitter: TaskEmitter
) : BaseOfflineDataViewModel(offlineDataProvider, synchronizationPreferences, serviceTaskProvider, emitter) {

    fun clearOfflinePhotos(context: Context) {
        // Glide requires disk cache clearing off the main thread, hence the IO dispatcher.
        launch(DispatcherProvider.IO) {
            Glide.get(context).clearDiskCache()
            withContext(DispatcherProvider.MAIN) {
                // Glide's memory cache can only be cleared on the main thread
                Glide.get(context).clearMemory()
            }
            // Runs after withContext returns, so synchronization is turned off only once both
            // clear calls have finished.
            turnOffSynchronization(OfflineDataType.PHOTOS)
        }
    }
}
