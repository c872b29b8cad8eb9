package pl.norririo.framework.core_database.databaseManager

import android.app.Application
import pl.norririo.framework.core_database.main.DatabaseConfiguration

/**
 * What a database manager is initialized with; the first configuration is its database.
 */
class DatabaseManagerInitializator(val app: Application, val configurations: List<DatabaseConfiguration>)
