package pl.norririo.treespot.application_settings.viewModels

import android.content.Context
import android.net.ConnectivityManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider
import pl.norririo.framework.core_treespot_framework.settings.viewModel.offlineData.OfflineDataViewEffect
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.library.file_manager_library.FileProvider
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.liveData.postEvent
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel

/**
 * One kind of offline data in the settings: how much of it the device holds (offlineDataProvider),
 * its download through the background service, whose progress it follows from emitter, and whether
 * the user keeps it in step with the database updates (synchronizationPreferences).
 */
abstract class BaseOfflineDataViewModel(
    private val offlineDataProvider: OfflineDataProvider,
    private val synchronizationPreferences: SynchronizationPreferences,
    private val serviceTaskProvider: ServiceTaskProvider,
    private val emitter: TaskEmitter
) : CoroutineViewModel() {

    private val viewState = MutableLiveData<OfflineDataViewState>()
    val viewStateData: LiveData<OfflineDataViewState> = viewState

    protected val viewEffect = MutableLiveData<LifecycledObject<OfflineDataViewEffect>>()
    val viewEffectData: LiveData<LifecycledObject<OfflineDataViewEffect>> = viewEffect

    private var serviceStates: Disposable? = null

    /**
     * While the service works the row shows its loading; when it stops the data is read again.
     */
    override fun doStart() {
        serviceStates = emitter.observeServiceState.subscribe { state ->
            launch {
                if (state is TaskServiceState.WORKING) showLoading() else loadState()
            }
        }
        loadState()
    }

    /**
     * Reads how much of the data the device holds; safe from any thread.
     */
    fun loadState() {
        launch {
            showLoading()
            viewState.value = try {
                withContext(DispatcherProvider.IO) {
                    OfflineDataViewState(
                        sizeInMB = offlineDataProvider.loadSizeInMB(),
                        cachedFilesSize = offlineDataProvider.loadCachedFilesSize(),
                        totalFilesSize = offlineDataProvider.loadTotalFilesSize()
                    )
                }
            } catch (e: Exception) {
                OfflineDataViewState(showError = true)
            }
        }
    }

    private fun showLoading() {
        viewState.value = (viewState.value ?: OfflineDataViewState()).copy(isLoading = true)
    }

    /**
     * Without a network the screen is told so; else the data is kept in step from now on and the
     * screen is asked to run its download tasks.
     */
    open fun synchronize() {
        val connectivityManager = BaseTreespotApplication.application
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager.activeNetworkInfo?.isConnected != true) {
            postEvent(viewEffect, OfflineDataViewEffect.NoInternetError)
            return
        }
        synchronizationPreferences.putSynchronization(offlineDataProvider.offlineDataType, true)
        postEvent(
            viewEffect,
            OfflineDataViewEffect.Synchronize(serviceTaskProvider.getOfflineDataTasks(offlineDataProvider.offlineDataType))
        )
    }

    /**
     * The data is no longer updated with the databases; the row shows what is left of it.
     */
    fun turnOffSynchronization(offlineDataType: OfflineDataType) {
        synchronizationPreferences.putSynchronization(offlineDataType, false)
        loadState()
    }

    /**
     * Deletes the folder of fileProvider with the data in it.
     */
    protected fun clearFiles(fileProvider: FileProvider) {
        launch(DispatcherProvider.IO) {
            File(fileProvider.path).deleteRecursively()
            turnOffSynchronization(offlineDataProvider.offlineDataType)
        }
    }

    override fun onCleared() {
        serviceStates?.dispose()
        super.onCleared()
    }
}
