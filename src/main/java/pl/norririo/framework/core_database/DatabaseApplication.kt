package pl.norririo.framework.core_database

import android.app.Application
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings

/**
 * What the database code reads from the app: the application (set when a database manager is
 * initialized) and the app's database settings (set by the app at start).
 */
object DatabaseApplication {

    lateinit var application: Application

    lateinit var settings: AbstractDatabaseSettings
}
