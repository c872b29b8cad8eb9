package pl.norririo.framework.core_treespot_framework.backgroundTask

import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/**
 * The state that photo downloading tasks report, with their progress.
 */
val downloadingPhotoTask: TaskState
    get() = TaskState(BaseTreespotApplication.getString(R.string.downloading_photos))
