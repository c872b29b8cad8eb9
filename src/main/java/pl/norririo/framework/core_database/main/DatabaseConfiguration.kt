package pl.norririo.framework.core_database.main

/**
 * One SQLite database: its file and version, the assets it is made from, the server it is filled
 * from and the preferences where its manager keeps the server's update time.
 *
 * @param databaseUrl the base URL of the database's server.
 * @param databaseVersionId which of the server's databases this is.
 * @param databaseVersion the SQLite version; a higher one makes the database again.
 * @param databaseStructureAssetName the tables, read by TreespotParser.
 * @param databaseConfigurationAssetName the starting rows, in the server's update format.
 * @param interferers run on the database as it is made, e.g. to add local tables.
 */
data class DatabaseConfiguration(
    val databaseUrl: String = "",
    val databaseVersionId: Int = 0,
    val databaseVersion: Int = 1,
    val databaseName: String = "treespot.db",
    val databaseStructureAssetName: String = "database_structure.json",
    val databaseConfigurationAssetName: String = "database.json",
    val interferers: MutableList<DatabaseInterferer> = mutableListOf(),
    val databasePreferencesName: String = "database_manager_preferences"
)
