package pl.norririo.framework.core.taskSystem

/**
 * The kind of work a ServiceTask does.
 */
enum class TaskType {
    DATABASE,
    OFFLINE_MULTIMEDIA,
    MULTIMEDIA,
    SEND,
    OFFLINE_PHOTOS,
    LOADING_DATA
}
