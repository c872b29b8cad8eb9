package pl.norririo.framework.core_treespot_framework.database

/**
 * The databases an app can have, each with its own service tasks.
 */
enum class TreespotDatabase {
    NORMAL,
    QUEST,
    PUBLIC_TRANSPORT
}
