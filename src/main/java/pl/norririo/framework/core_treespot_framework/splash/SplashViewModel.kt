package pl.norririo.framework.core_treespot_framework.splash

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core_database.databaseManager.DatabaseUpdateTime
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.update.networking.UpdateTimeNetworking
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel

/**
 * The start of the app: makes the databases, then asks their servers whether they hold their
 * latest data.
 */
class SplashViewModel(
    private val updateTimeNetworking: UpdateTimeNetworking,
    private val updateTime: DatabaseUpdateTime,
    private val serviceTaskProvider: ServiceTaskProvider
) : CoroutineViewModel() {

    private val startTasks = MutableLiveData<LifecycledObject<Bundle>>()

    /**
     * Once the check is done: the service tasks to run at start. They update every database when
     * the server has newer data, and are none when the data is current or the server can't be
     * reached.
     */
    val startTasksData: LiveData<LifecycledObject<Bundle>> = startTasks

    private var check: Job? = null

    /**
     * Runs the check once; later calls do nothing.
     */
    fun checkDatabase() {
        if (check != null) return
        check = launch {
            BaseTreespotApplication.application.createDatabases()
            val isUpToDate = try {
                updateTime.isUpToDate(updateTimeNetworking.fetchUpdateTime())
            } catch (e: Exception) {
                true
            }
            val bundle = Bundle()
            if (!isUpToDate) {
                serviceTaskProvider.getSynchronizationTasks(TreespotDatabase.values().toList())
                    .forEach { bundle.putServiceTask(it.first, it.second) }
            }
            startTasks.value = LifecycledObject(bundle)
        }
    }
}
