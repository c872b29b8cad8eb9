package pl.norririo.framework.treespot_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.library.android_utils_library.isConnectedViaWiFi

/**
 * A task that downloads offline data: it does nothing while the user keeps downloads for Wi-Fi
 * and the device is on another network.
 */
abstract class OfflineDataTask(task: ServiceTask) : BackgroundTask(task, forceStart = true, enable = true, boot = true, longRunning = true) {

    abstract fun download(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit)

    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        val application = BaseTreespotApplication.application
        if (SynchronizationPreferences(application).synchronizeOverWifiOnly() && !application.isConnectedViaWiFi()) return
        download(receiver, errorReceiver)
    }

    /**
     * Runs save on each of items, reporting state's progress after each.
     */
    protected fun <T> forEachWithProgress(items: List<T>, state: TaskState, receiver: (TaskState) -> Unit, save: (T) -> Unit) {
        items.forEachIndexed { index, item ->
            save(item)
            receiver(state.copy(progress = TaskState.calcProgress(index, items.size)))
        }
    }
}
