package pl.norririo.framework.core_treespot_framework.tasks

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType

/**
 * The service tasks, with their priorities, that bring each kind of the app's data up to date.
 */
interface ServiceTaskProvider {

    fun getServiceTasksForDatabase(database: TreespotDatabase): List<Pair<ServiceTask, Int>>

    fun getMapOfflineTasks(): List<Pair<ServiceTask, Int>>

    fun getOfflinePhotoTasks(): List<Pair<ServiceTask, Int>>

    fun getQuestMultimediaTasks(): List<Pair<ServiceTask, Int>>

    fun getAudioGuideMultimediaTasks(): List<Pair<ServiceTask, Int>>

    fun getPanoramasTasks(): List<Pair<ServiceTask, Int>>

    /**
     * The tasks that download one kind of offline data.
     */
    fun getOfflineDataTasks(type: OfflineDataType): List<Pair<ServiceTask, Int>>

    /**
     * The tasks that update the databases, followed by those of each kind of offline data that
     * the user keeps in step with them.
     */
    fun getSynchronizationTasks(databases: List<TreespotDatabase>): List<Pair<ServiceTask, Int>>
}
