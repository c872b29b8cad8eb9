/*
 * Keeps the base offline-data behaviour and adds a delete entry point for the quest data.
 */
package pl.norririo.treespot.application_settings.viewModels

import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.library.file_manager_library.FileProvider

/**
 * The quests' multimedia kept offline, in the quest folder.
 */
class OfflineQuestsViewModel(
    offlineDataProvider: OfflineDataProvider,
    synchronizationPreferences: SynchronizationPreferences,
    serviceTaskProvider: ServiceTaskProvider,
    emitter: TaskEmitter
) : BaseOfflineDataViewModel(offlineDataProvider, synchronizationPreferences, serviceTaskProvider, emitter) {

    /**
     * Removes fileProvider's folder recursively on the IO dispatcher, then turns synchronization
     * off for this provider's data type and refreshes the state.
     */
    fun clearOfflineQuests(fileProvider: FileProvider) = clearFiles(fileProvider)
}
