package pl.norririo.framework.core_treespot_framework.settings.model

/**
 * The kinds of data the user can keep on the device for offline use.
 */
enum class OfflineDataType {
    PHOTOS,
    QUEST_MULTIMEDIA,
    AUDIO,
    MAP,
    PANORAMAS
}
