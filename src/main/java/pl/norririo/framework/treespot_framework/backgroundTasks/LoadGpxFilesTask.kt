package pl.norririo.framework.treespot_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl

/**
 * Copies the GPX files that come with the app (the assets' folder gpx) into the router's GPX
 * folder where it holds no file of the same name: they are the routes of a start without the
 * server, and a route downloaded from the server stays.
 */
class LoadGpxFilesTask : BackgroundTask(TreespotTaskConstants.LOAD_GPX_FILES, forceStart = true, enable = true, boot = true) {

    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        val application = BaseTreespotApplication.application
        val state = TaskState(application.getString(R.string.loading_gpx_files))
        val directory = ControlledRouterImpl.gpxDirectory().apply { mkdirs() }
        val names = application.assets.list(ControlledRouterImpl.GPX_DIRECTORY).orEmpty().filter { it.endsWith(".${ControlledRouterImpl.GPX_EXTENSION}") }
        names.forEachIndexed { index, name ->
            val file = directory.resolve(name)
            if (!file.exists()) application.assets.open("${ControlledRouterImpl.GPX_DIRECTORY}/$name").use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            receiver(state.copy(progress = TaskState.calcProgress(index, names.size)))
        }
    }
}
