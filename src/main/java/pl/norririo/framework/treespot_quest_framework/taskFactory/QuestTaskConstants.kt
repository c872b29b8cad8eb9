/*
 * Names the quest service tasks, giving each constant the string key and TaskType that its
 * ServiceTask overrides require, and @Parcelize lets these constants be written into Android
 * Parcels.
 */
package pl.norririo.framework.treespot_quest_framework.taskFactory

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskType

@Parcelize
enum class QuestTaskConstants(override val key: String, override val type: TaskType) :
    ServiceTask {

    UPDATE_QUEST_DATABASE_TASK(
        key = "updateQuestDatabaseTask",
        type = TaskType.DATABASE
    ),
    UPDATE_QUEST_MEDIA_TASK(
        key = "updateQuestMediaTask",
        type = TaskType.OFFLINE_MULTIMEDIA
    ),
    /**
     * Unlike UPDATE_QUEST_MEDIA_TASK, which is typed OFFLINE_MULTIMEDIA, this per-quest media task
     * is typed MULTIMEDIA.
     */
    UPDATE_MEDIA_FOR_SINGLE_QUEST_TASK(
        key = "updateMediaForSingleQuestTask",
        type = TaskType.MULTIMEDIA
    ),
    SEND_QUESTS_TASK(
        key = "sendQuestsTask",
        type = TaskType.SEND
    ),
    DOWNLOAD_QUEST_PICTURES_TASK(
        key = "downloadQuestPicturesTask",
        type = TaskType.OFFLINE_PHOTOS
    )

}
