/*
 * Registers with Koin how to build the settings screens' view models: one for database updates and
 * five for offline data (photos, quests, audio, panoramas and map). Each offline view model gets
 * its own data provider plus the shared SynchronizationPreferences, ServiceTaskProvider and
 * background TaskEmitter. The module is created once when the object first loads and is handed out
 * through invoke, while the providers are built only when Koin creates a view model.
 */
package pl.norririo.treespot.stary_sacz

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_database.databaseManager.DatabaseUpdateTime
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.offlineData.photo.OfflinePhotoDataProvider
import pl.norririo.framework.core_treespot_framework.settings.offlineData.photo.PhotoDataProvider
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsDatabaseViewModel
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.update.networking.UpdateTimeNetworking
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.AudioDataProvider
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.OfflineMapDataProvider
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.PanoramaDataProvider
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo.CategoryIconsDataProvider
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo.CategoryMarkersDataProvider
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo.TreespotPhotosDataProvider
import pl.norririo.framework.treespot_quest_framework.settings.offlineDataProviders.QuestMultimediaDataProvider
import pl.norririo.framework.treespot_quest_framework.settings.offlineDataProviders.QuestPhotosDataProvider
import pl.norririo.treespot.application_settings.viewModels.OfflineAudioViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineMapViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflinePanoramasViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflinePhotosViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineQuestsViewModel

object SettingsModule {

    /**
     * A getter, not a stored list, so each read builds four new providers and reads
     * BaseTreespotApplication.application at that moment, which must be set before the photos view
     * model is requested.
     */
    private val photoProviders: List<PhotoDataProvider>
        get() = listOf(
                TreespotPhotosDataProvider(BaseTreespotApplication.application),
                CategoryIconsDataProvider(BaseTreespotApplication.application),
                CategoryMarkersDataProvider(BaseTreespotApplication.application),
                QuestPhotosDataProvider(BaseTreespotApplication.application))

    /**
     * Returns the same module instance on every call, so SettingsModule() can be passed straight
     * to Koin's module loading.
     */
    operator fun invoke() = settingsModule

    /**
     * The lambdas below run only when Koin resolves each view model; each get<T>() looks in the
     * other loaded modules and fails at that point if no definition of T exists.
     */
    private val settingsModule = module {

        // Uses the database update time and the update-time networking, so it can compare local
        // and remote update times before posting a service task.
        viewModel {
            SettingsDatabaseViewModel(emitter = TaskEmitter.BackgroundTaskEmitter,
                    updateTimeNetworking = get<UpdateTimeNetworking>(),
                    updateTime = get<DatabaseUpdateTime>(),
                    serviceTaskProvider = get<ServiceTaskProvider>())
        }

        // Each creation wraps a fresh list from photoProviders in a new OfflinePhotoDataProvider,
        // so no provider state is shared between view model instances.
        viewModel {
            OfflinePhotosViewModel(
                    offlineDataProvider = OfflinePhotoDataProvider(
                            context = BaseTreespotApplication.application,
                            photoProviders = SettingsModule.photoProviders),
                    synchronizationPreferences = get<SynchronizationPreferences>(),
                    serviceTaskProvider = get<ServiceTaskProvider>(),
                    emitter = TaskEmitter.BackgroundTaskEmitter)
        }

        // Quests, audio, panoramas and map follow one pattern: a provider built with no arguments
        // plus the same three shared dependencies, so a new offline data type needs only another
        // such entry.
        viewModel {
            OfflineQuestsViewModel(offlineDataProvider = QuestMultimediaDataProvider(),
                    synchronizationPreferences = get<SynchronizationPreferences>(),
                    serviceTaskProvider = get<ServiceTaskProvider>(),
                    emitter = TaskEmitter.BackgroundTaskEmitter)
        }

        viewModel {
            OfflineAudioViewModel(offlineDataProvider = AudioDataProvider(),
                    synchronizationPreferences = get<SynchronizationPreferences>(),
                    serviceTaskProvider = get<ServiceTaskProvider>(),
                    emitter = TaskEmitter.BackgroundTaskEmitter)
        }

        viewModel {
            OfflinePanoramasViewModel(offlineDataProvider = PanoramaDataProvider(),
                    synchronizationPreferences = get<SynchronizationPreferences>(),
                    serviceTaskProvider = get<ServiceTaskProvider>(),
                    emitter = TaskEmitter.BackgroundTaskEmitter)
        }

        // The last entry; the module holds six view model definitions in all.
        viewModel {
            OfflineMapViewModel(offlineDataProvider = OfflineMapDataProvider(),
                    synchronizationPreferences = get<SynchronizationPreferences>(),
                    serviceTaskProvider = get<ServiceTaskProvider>(),
                    emitter = TaskEmitter.BackgroundTaskEmitter)
        }

    }

}
