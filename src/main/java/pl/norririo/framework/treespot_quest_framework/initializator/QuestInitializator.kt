/*
 * Carries the application and the database configuration list that QuestApplication.initialize
 * passes on to the database manager.
 */
package pl.norririo.framework.treespot_quest_framework.initializator

import android.app.Application
import pl.norririo.framework.core.configuration.Initializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration

class QuestInitializator(
    app: Application,
    val configurations: List<DatabaseConfiguration>
) : Initializator(app)
