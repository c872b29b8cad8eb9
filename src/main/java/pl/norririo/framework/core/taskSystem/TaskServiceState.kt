package pl.norririo.framework.core.taskSystem

import pl.norririo.library.mvvm.architecture.error.RequestFailure

/**
 * The state of the background task service, as TaskEmitter gives it.
 */
sealed class TaskServiceState {

    /**
     * A task is running; [taskState] is its last reported progress, null until it reports one.
     */
    class WORKING(val taskState: TaskState?) : TaskServiceState()

    /**
     * Every queued task has finished.
     */
    object IDLE : TaskServiceState()

    /**
     * A task failed. [customAttributes] carries what the task adds for the screens that handle the
     * error.
     */
    class ERROR(val failure: RequestFailure, code: Int) : TaskServiceState() {
        val errorCode: Int = code
        val customAttributes: MutableMap<String, Any> = mutableMapOf()
    }
}
