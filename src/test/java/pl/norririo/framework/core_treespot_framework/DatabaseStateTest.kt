package pl.norririo.framework.core_treespot_framework

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core.extensions.getServiceTasks
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel
import pl.norririo.framework.core_treespot_framework.backgroundTask.DownloadDatabaseTask
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.LoadingType
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsDatabaseViewEffect.Synchronize
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsDatabaseViewModel
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsViewState
import pl.norririo.framework.core_treespot_framework.splash.SplashViewModel
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants.DOWNLOAD_PICTURES_TASK
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants.UPDATE_DATABASE_TASK
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import server.LocalServer
import server.LocalServerRule
import server.table

@RunWith(RobolectricTestRunner::class)
class DatabaseStateTest {

    @get:Rule
    val server = LocalServerRule()

    private val koin by lazy { GlobalContext.get() }

    /** The start tasks of a new check, as the splash screen gets them. */
    private fun splashCheck(): Map<String, Int> {
        val viewModel = koin.get<SplashViewModel>()
        viewModel.checkDatabase()
        awaitMain { viewModel.startTasksData.value != null }
        return viewModel.startTasksData.value!!.getContentIfNotHandled()!!.getServiceTasks().toMap()
    }

    @Test
    fun splashQueuesTheUpdateOnlyWhenTheServerHasNewerData() {
        server.write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 7))
        // The database is made from the assets, without the server's data: every database's tasks.
        assertEquals(mapOf("createBaseRouterTask" to 100, "loadGpxFiles" to 80, "downloadGpxTask" to 70, UPDATE_DATABASE_TASK.key to 60,
            "loadWithBeaconFromPlacesTask" to 50, "updateQuestDatabaseTask" to 40, "sendQuestsTask" to 20), splashCheck())
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("treespot.db").exists())

        TreespotDatabaseManager.saveUpdateTime(UpdateTimeModel(lastModifiedDatabaseTime = 7))
        assertEquals(emptyMap<String, Int>(), splashCheck())
        // Without the server the app starts on the data it has.
        server.write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 8))
        LocalServer.stop()
        assertEquals(emptyMap<String, Int>(), splashCheck())
        TreespotDatabaseManager.currentDatabase.close()
    }

    @Test
    fun settingsShowTheDatabaseStateAndUpdateItThroughTheService() {
        server.write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 7))
        server.write("database_38.json", listOf(table("item", "id,type", listOf(1, "PLACE"))))
        TreespotDatabaseManager.createDatabase()
        val viewModel = SettingsDatabaseViewModel(TaskEmitter.BackgroundTaskEmitter, koin.get(), koin.get(), koin.get())
        fun awaitState(predicate: (SettingsViewState) -> Boolean): SettingsViewState {
            awaitMain { viewModel.viewStateData.value?.let(predicate) == true }
            return viewModel.viewStateData.value!!
        }
        fun requestedTasks(): Set<String> {
            viewModel.onUpdateDatabaseClicked()
            awaitMain { viewModel.viewEffectData.value != null }
            return (viewModel.viewEffectData.value!!.getContentIfNotHandled() as Synchronize).tasks.map { it.first.key }.toSet()
        }

        viewModel.start()
        assertEquals(LoadingType.NETWORK, viewModel.viewStateData.value!!.loadingType)
        assertEquals(SettingsViewState(isDatabaseActual = false), awaitState { it.loadingType == LoadingType.NONE })

        // The update brings the offline data that the user keeps in step; the Wi-Fi choice is kept.
        val preferences = koin.get<SynchronizationPreferences>()
        val update = requestedTasks()
        assertTrue(UPDATE_DATABASE_TASK.key in update)
        preferences.putSynchronization(OfflineDataType.PHOTOS, true)
        preferences.putSynchronizeOverWifi(true)
        assertEquals(update + setOf(DOWNLOAD_PICTURES_TASK.key, "downloadQuestPicturesTask"), requestedTasks())
        assertTrue(SynchronizationPreferences(RuntimeEnvironment.getApplication()).synchronizeOverWifiOnly())

        // The service runs the update task; once it is idle the database is current.
        TaskEmitter.BackgroundTaskEmitter.emit(TaskServiceState.WORKING(null))
        awaitState { it.loadingType == LoadingType.SERVICE }
        DownloadDatabaseTask(UPDATE_DATABASE_TASK, TreespotDatabaseManager).doExecute({}, {})
        TaskEmitter.BackgroundTaskEmitter.emit(TaskServiceState.IDLE)
        assertEquals(SettingsViewState(isDatabaseActual = true), awaitState { it.loadingType == LoadingType.NONE && it.isDatabaseActual })

        // Without the server the check ends in an error the user can retry.
        LocalServer.stop()
        viewModel.checkUpdateTime()
        assertTrue(awaitState { it.loadingType == LoadingType.NONE }.showError)
        TreespotDatabaseManager.currentDatabase.close()
    }
}
