/*
 * Builds task lists from the app's own getters. getOfflineDataTasks picks the getter for one kind
 * of data. getSynchronizationTasks joins the database tasks with the tasks of each kind that is
 * switched on in SynchronizationPreferences.
 */
package pl.norririo.framework.core_treespot_framework.tasks

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType

/**
 * A ServiceTaskProvider whose app gives the task list of each database and kind of offline data.
 */
abstract class BaseTreespotServiceTaskProvider(
    private val synchronizationPreferences: SynchronizationPreferences
) : ServiceTaskProvider {

    /**
     * The when must cover every OfflineDataType, so a new kind needs a branch here before the code
     * compiles.
     */
    override fun getOfflineDataTasks(type: OfflineDataType): List<Pair<ServiceTask, Int>> = when (type) {
        OfflineDataType.PHOTOS -> getOfflinePhotoTasks()
        OfflineDataType.QUEST_MULTIMEDIA -> getQuestMultimediaTasks()
        OfflineDataType.AUDIO -> getAudioGuideMultimediaTasks()
        OfflineDataType.MAP -> getMapOfflineTasks()
        OfflineDataType.PANORAMAS -> getPanoramasTasks()
    }

    /**
     * Database tasks come first, in the order of databases. Offline kinds follow in the order
     * OfflineDataType declares them, so with PHOTOS and MAP on, photo tasks come before map tasks.
     * Kinds left off add nothing.
     */
    override fun getSynchronizationTasks(databases: List<TreespotDatabase>): List<Pair<ServiceTask, Int>> =
        databases.flatMap { getServiceTasksForDatabase(it) } +
                OfflineDataType.values()
                    .filter { synchronizationPreferences.isSynchronizationOn(it) }
                    .flatMap { getOfflineDataTasks(it) }
}
