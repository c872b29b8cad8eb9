package pl.norririo.treespot.application_settings.viewModels

import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider

/**
 * The panoramas kept offline.
 */
class OfflinePanoramasViewModel(
    offlineDataProvider: OfflineDataProvider,
    synchronizationPreferences: SynchronizationPreferences,
    serviceTaskProvider: ServiceTaskProvider,
    emitter: TaskEmitter
) : BaseOfflineDataViewModel(offlineDataProvider, synchronizationPreferences, serviceTaskProvider, emitter)
