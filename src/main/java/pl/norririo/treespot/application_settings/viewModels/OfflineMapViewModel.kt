/*
 * Splits the base synchronize into two steps. The row's button only posts MapCreator, and the
 * network check, the preference change and the request for download tasks run only from
 * downloadMap.
 */
package pl.norririo.treespot.application_settings.viewModels

import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider
import pl.norririo.framework.core_treespot_framework.settings.viewModel.offlineData.OfflineDataViewEffect
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.library.file_manager_library.FileProvider
import pl.norririo.library.mvvm.architecture.liveData.postEvent

/**
 * The map tiles kept offline, in the map folder. Their area is shown first (MapCreator, for
 * MapAreaActivity), which then downloads it.
 */
class OfflineMapViewModel(
    offlineDataProvider: OfflineDataProvider,
    synchronizationPreferences: SynchronizationPreferences,
    serviceTaskProvider: ServiceTaskProvider,
    emitter: TaskEmitter
) : BaseOfflineDataViewModel(offlineDataProvider, synchronizationPreferences, serviceTaskProvider, emitter) {

    /**
     * Nothing is marked for synchronization here; that happens only once downloadMap runs.
     */
    override fun synchronize() {
        postEvent(viewEffect, OfflineDataViewEffect.MapCreator)
    }

    /**
     * super.synchronize bypasses the override above, so this posts either NoInternetError or
     * Synchronize with the map's tasks.
     */
    fun downloadMap() = super.synchronize()

    fun clearOfflineMaps(fileProvider: FileProvider) = clearFiles(fileProvider)
}
