package pl.norririo.framework.core_database.databaseManager

import pl.norririo.framework.core_database.updater.models.UpdateTimeModel

/**
 * Whether a database holds the server's latest data.
 */
class DatabaseUpdateTime(private val databaseManager: AbstractDatabaseManager) {

    fun isUpToDate(timeModel: UpdateTimeModel): Boolean = !databaseManager.compareTime(timeModel)
}
