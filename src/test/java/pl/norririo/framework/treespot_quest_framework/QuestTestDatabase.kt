package pl.norririo.framework.treespot_quest_framework

import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.interferer.QuestPlayInterferer

/**
 * The quest database as the app configures it, made anew (empty) in the test's files.
 */
fun createQuestDatabase() {
    QuestDatabaseManager.initialize(DatabaseManagerInitializator(RuntimeEnvironment.getApplication(), listOf(DatabaseConfiguration(
        databaseVersion = 6,
        databaseName = "quest_treespot.db",
        databaseStructureAssetName = "quest_structure.json",
        databaseConfigurationAssetName = "quest_database.json",
        interferers = mutableListOf<DatabaseInterferer>(QuestPlayInterferer),
        databasePreferencesName = "quest_database_manager_preferences"
    ))))
    QuestDatabaseManager.createDatabase()
}
