package pl.norririo.framework.core_database.updater.models

/**
 * When the server's data last changed, as the server sends it: one time for the quest database,
 * one for the main database.
 */
data class UpdateTimeModel(
    val lastModifiedQuestTime: Long? = null,
    val lastModifiedDatabaseTime: Long? = null
)
