/*
 * Downloads the picture of every quest that has a photo. The downloads are gated by the Wi-Fi-only
 * synchronization setting, and progress is reported to the task system. doExecute checks the
 * network rule and then calls downloadQuestPhotos. That method loads the quest list through
 * getQuestList and fetches each picture one at a time, blocking until each finishes. After each
 * picture it works out a progress value and sends a copy of the shared downloadingPhotoTask state,
 * skipping updates that move too little.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import org.koin.android.ext.android.inject
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.backgroundTask.downloadingPhotoTask
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.android_utils_library.isConnectedViaWiFi

class DownloadQuestPhotosTask : BackgroundTask(
    QuestTaskConstants.DOWNLOAD_QUEST_PICTURES_TASK,
    forceStart = true, enable = true, boot = true
) {

    /**
     * Injected lazily from the application's Koin container, so it is resolved on first use inside
     * doExecute rather than when the task is built.
     */
    private val synchronizationPreferences by BaseTreespotApplication.application.inject<SynchronizationPreferences>()

    override fun doExecute(
        receiver: (TaskState) -> Unit,
        errorReceiver: (TaskServiceState.ERROR) -> Unit
    ) {
        // When Wi-Fi-only sync is on and the device is not on Wi-Fi, the method returns without
        // calling receiver or errorReceiver, so the run ends silently.
        if (synchronizationPreferences.synchronizeOverWifiOnly()) {
            if (BaseTreespotApplication.application.isConnectedViaWiFi()) {
                downloadQuestPhotos(receiver)
            }
        } else {
            downloadQuestPhotos(receiver)
        }
    }

    /**
     * Builds a fresh repository chain on each call. Quests with an empty photo field are dropped,
     * so only quests that have a picture are downloaded.
     */
    private fun getQuestList(): List<Quest> {
        val questRepository = QuestRepository(
            QuestGameRepository(QuestTaskRepository(QuestTaskConverter()))
        )
        val sqlBuilder = QuestSqlBuilder().withPhoto()
        val sql = sqlBuilder.buildSql()
        return questRepository.simpleGetAndConvertItems(sql)
            .filter { it.photo.isNotEmpty() }
    }

    /**
     * The picture URL is built from quest.id and the configured default photo size; the photo
     * field itself is used only by the filter in getQuestList. Because blockingGet rethrows a
     * failed download, one failure stops the loop and the remaining quests are skipped.
     */
    private fun downloadQuestPhotos(receiver: (TaskState) -> Unit) {
        val questList = getQuestList()
        val imageManager = BaseTreespotApplication.imageManager
        // -1 is a sentinel meaning nothing has been reported yet, which forces the first update
        // through.
        var lastProgress = -1
        questList.forEachIndexed { index, quest ->
            imageManager.downloadOnly(url = UrlProvider.getQuestPictureUrl(quest.id, BaseTreespotApplication.settings.defaultPhotoSize))
                .blockingGet()

            // Progress is computed from the zero-based index. With the threshold below, values 10,
            // 12, 14 report only 10 and 14, and a final step smaller than 4 is never sent.
            val progress = TaskState.calcProgress(index, questList.size)

            // report only the first update and then steps of at least 4
            if (progress - lastProgress >= 4 || lastProgress == -1) {
                receiver.invoke(
                    downloadingPhotoTask.copy(
                        progress = progress
                    )
                )
                lastProgress = progress
            }
        }
    }

}
