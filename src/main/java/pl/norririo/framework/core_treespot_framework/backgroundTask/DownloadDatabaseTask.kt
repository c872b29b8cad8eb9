/*
 * Runs one blocking update of a database manager as a background task: it reports an "updating
 * database" state, then either an error or that same state at full progress.
 */
package pl.norririo.framework.core_treespot_framework.backgroundTask

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.mvvm.architecture.error.RequestFailure

/**
 * Brings databaseUpdater's database up to date with its server (nothing is downloaded when it
 * already is); a failure is reported as an error.
 */
class DownloadDatabaseTask(
    taskId: ServiceTask,
    private val databaseUpdater: AbstractDatabaseManager
) : BackgroundTask(taskId, true, true, true, false) {

    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        val state = TaskState(BaseTreespotApplication.getString(R.string.updating_database))
        receiver(state)
        // Blocks until the server has answered and any new rows are saved; updateDatabase catches
        // exceptions and returns them as Failure.
        val result = databaseUpdater.updateDatabase()
        if (result is DatabaseFetchResult.Failure) {
            errorReceiver(TaskServiceState.ERROR(RequestFailure(result.error), DATABASE_ERROR))
        } else {
            // Both DataFetchSuccess and UpToDate end here, so an already current database also
            // reports progress 100.
            receiver(state.copy(progress = 100))
        }
    }

    private companion object {
        /**
         * The code given with every error this task reports.
         */
        const val DATABASE_ERROR = 1
    }
}
