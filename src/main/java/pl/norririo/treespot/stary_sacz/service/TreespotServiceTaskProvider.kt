/*
 * Maps each database kind and each offline content category to the service tasks that handle it,
 * every task paired with an integer. The base provider receives the synchronization preferences
 * and calls these overrides; this class only chooses which task constants and which integers are
 * used.
 */
package pl.norririo.treespot.stary_sacz.service

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.treespot.application_audioguide.AudioGuideTasks
import pl.norririo.treespot.application_quest.QuestTasks
import pl.norririo.treespot.stary_sacz.TreespotTasks

class TreespotServiceTaskProvider(synchronizationPreferences: SynchronizationPreferences) :
    BaseTreespotServiceTaskProvider(synchronizationPreferences) {
    /**
     * The when covers every TreespotDatabase value, so adding a new value stops compilation until
     * it is handled here; PUBLIC_TRANSPORT maps to no tasks.
     */
    override fun getServiceTasksForDatabase(database: TreespotDatabase): List<Pair<ServiceTask, Int>> {
        return when (database) {
            TreespotDatabase.NORMAL -> TreespotTasks.tasks + AudioGuideTasks.tasks
            TreespotDatabase.QUEST -> QuestTasks.tasks
            TreespotDatabase.PUBLIC_TRANSPORT -> emptyList()
        }
    }

    override fun getMapOfflineTasks(): List<Pair<ServiceTask, Int>> =
        listOf(TreespotTaskConstants.DOWNLOAD_MAP_TASK to 1)

    /**
     * Offline photos use two tasks: Treespot pictures paired with 2 and quest pictures paired with
     * 1; each other category has one task paired with 1.
     */
    override fun getOfflinePhotoTasks(): List<Pair<ServiceTask, Int>> {
        return listOf(
            TreespotTaskConstants.DOWNLOAD_PICTURES_TASK to 2,
            QuestTaskConstants.DOWNLOAD_QUEST_PICTURES_TASK to 1
        )
    }

    override fun getQuestMultimediaTasks(): List<Pair<ServiceTask, Int>> =
        listOf(QuestTaskConstants.UPDATE_QUEST_MEDIA_TASK to 1)

    override fun getAudioGuideMultimediaTasks(): List<Pair<ServiceTask, Int>> =
        listOf(TreespotTaskConstants.DOWNLOAD_AUDIO_TASK to 1)

    override fun getPanoramasTasks(): List<Pair<ServiceTask, Int>> =
        listOf(TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK to 1)
}
