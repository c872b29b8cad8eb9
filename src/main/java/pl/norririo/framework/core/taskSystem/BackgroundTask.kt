package pl.norririo.framework.core.taskSystem

/**
 * One piece of background work, run by NotificationExecuteBackgroundTaskService on its worker
 * thread when a Bundle lists [task]. The flags are what the task declares about itself; the
 * service runs whatever the Bundle lists.
 */
abstract class BackgroundTask(
    val task: ServiceTask,
    val forceStart: Boolean = false,
    val enable: Boolean = false,
    val boot: Boolean = false,
    val longRunning: Boolean = false
) {

    /**
     * Does the work, blocking. Progress goes to [receiver], failures that do not end the task to
     * [errorReceiver]; a thrown exception ends the task and is reported as an error.
     */
    abstract fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit)
}
