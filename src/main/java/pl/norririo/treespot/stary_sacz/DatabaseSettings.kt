/*
 * Configures the database layer with the GPX router settings, the manager implementation, enabled
 * multimedia content and translations, and a single database source with its version id.
 */
package pl.norririo.treespot.stary_sacz

import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_database.configuration.AbstractRouterSettings
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer

object DatabaseSettings : AbstractDatabaseSettings() {
    override val routerSettings: AbstractRouterSettings = RouterSettings
    override val databaseManager: AbstractDatabaseManager = TreespotDatabaseManager
    override val multimediaContentEnabled = true
    override val multimediaTranslationEnabled = true

    /**
     * This is a getter rather than a stored value, so every read builds a fresh list,
     * configuration and mutable interferer list. Anything added to a returned list is lost by the
     * next read.
     */
    override val databaseConfigurations: List<DatabaseConfiguration>
        get() = listOf(
            DatabaseConfiguration(
                interferers = mutableListOf<DatabaseInterferer>(PlannerInterferer),
                databaseUrl = "https://database-host.example/",
                databaseVersionId = 38
            )
        )
}
