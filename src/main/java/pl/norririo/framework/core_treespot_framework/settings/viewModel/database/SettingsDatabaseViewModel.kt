package pl.norririo.framework.core_treespot_framework.settings.viewModel.database

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.launch

import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_database.databaseManager.DatabaseUpdateTime
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.update.networking.UpdateTimeNetworking
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.liveData.postEvent
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel

/**
 * The database part of the settings: whether the databases hold their servers' latest data, and
 * their update through the background service, whose progress it follows from emitter.
 */
class SettingsDatabaseViewModel(
    private val emitter: TaskEmitter,
    private val updateTimeNetworking: UpdateTimeNetworking,
    private val updateTime: DatabaseUpdateTime,
    private val serviceTaskProvider: ServiceTaskProvider
) : CoroutineViewModel() {

    private val viewState = MutableLiveData<SettingsViewState>()
    val viewStateData: LiveData<SettingsViewState> = viewState

    private val viewEffect = MutableLiveData<LifecycledObject<SettingsDatabaseViewEffect>>()
    val viewEffectData: LiveData<LifecycledObject<SettingsDatabaseViewEffect>> = viewEffect

    private var serviceStates: Disposable? = null

    /**
     * While the service works the state shows its loading; when it is done the update time is
     * checked again.
     */
    override fun doStart() {
        serviceStates = emitter.observeServiceState.subscribe { state ->
            launch {
                when (state) {
                    is TaskServiceState.WORKING -> viewState.value = SettingsViewState(loadingType = LoadingType.SERVICE)
                    is TaskServiceState.IDLE -> checkUpdateTime()
                    is TaskServiceState.ERROR -> viewState.value =
                        SettingsViewState(showError = true, errorMessage = state.failure.throwable.message)
                }
            }
        }
        checkUpdateTime()
    }

    fun checkUpdateTime() {
        viewState.value = SettingsViewState(loadingType = LoadingType.NETWORK)
        launch {
            viewState.value = try {
                SettingsViewState(isDatabaseActual = updateTime.isUpToDate(updateTimeNetworking.fetchUpdateTime()))
            } catch (e: Exception) {
                SettingsViewState(showError = true, errorMessage = e.message)
            }
        }
    }

    /**
     * Asks the screen to run the tasks that update every database, with the offline data kept in
     * step with them.
     */
    fun onUpdateDatabaseClicked() {
        postEvent(
            viewEffect,
            SettingsDatabaseViewEffect.Synchronize(serviceTaskProvider.getSynchronizationTasks(TreespotDatabase.values().toList()))
        )
    }

    override fun onCleared() {
        serviceStates?.dispose()
        super.onCleared()
    }
}
