package pl.norririo.framework.core_database.databaseManager

import pl.norririo.framework.core_database.updater.models.UpdateTimeModel

/**
 * Whether the databases hold their servers' latest data: none of their managers finds its
 * server's time changed.
 */
class DatabaseUpdateTime(private val databaseManagers: List<AbstractDatabaseManager>) {

    fun isUpToDate(timeModels: Map<AbstractDatabaseManager, UpdateTimeModel>): Boolean =
        databaseManagers.none { it.compareTime(timeModels.getValue(it)) }
}
