/*
 * Each task carries a key string and a TaskType, both given through ServiceTask's properties.
 * Parcelize lets the tasks be put into a Bundle, as putServiceTask does.
 */
package pl.norririo.framework.core_treespot_framework.tasks

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskType

/**
 * The service tasks of the main database's content: routes, database update and offline data.
 */
@Parcelize
enum class TreespotTaskConstants(override val key: String, override val type: TaskType) : ServiceTask {
    CREATE_BASE_ROUTER_TASK("createBaseRouterTask", TaskType.LOADING_DATA),
    LOAD_GPX_FILES("loadGpxFiles", TaskType.LOADING_DATA),
    DOWNLOAD_GPX_TASK("downloadGpxTask", TaskType.LOADING_DATA),
    UPDATE_DATABASE_TASK("updateDatabaseTask", TaskType.DATABASE),
    /**
     * Map, audio and panorama downloads share TaskType.OFFLINE_MULTIMEDIA. Picture downloads alone
     * use OFFLINE_PHOTOS.
     */
    DOWNLOAD_MAP_TASK("downloadMapTask", TaskType.OFFLINE_MULTIMEDIA),
    DOWNLOAD_PICTURES_TASK("downloadPicturesTask", TaskType.OFFLINE_PHOTOS),
    DOWNLOAD_AUDIO_TASK("downloadAudioTask", TaskType.OFFLINE_MULTIMEDIA),
    DOWNLOAD_PANORAMA_TASK("downloadPanoramaTask", TaskType.OFFLINE_MULTIMEDIA)
}
