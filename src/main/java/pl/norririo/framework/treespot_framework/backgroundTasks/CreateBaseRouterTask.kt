/*
 * A boot-time background task that first reports a state carrying the localized creating-router
 * text, then has ControlledRouterImpl's current router build itself on the task's own thread, and
 * finally reports the same state at progress 100.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl

/**
 * Creates the application's router from the GPX files.
 */
class CreateBaseRouterTask : BackgroundTask(TreespotTaskConstants.CREATE_BASE_ROUTER_TASK, forceStart = true, enable = true, boot = true) {

    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        val state = TaskState(BaseTreespotApplication.getString(R.string.creating_router))
        receiver(state)
        // Runs synchronously, so the progress of 100 below is reported only after createRouter
        // returns; an exception here leaves doExecute before that report.
        ControlledRouterImpl.current.createRouter()
        // copy keeps the message and changes only the progress, so the receiver sees the same task
        // finishing.
        receiver(state.copy(progress = 100))
    }
}
