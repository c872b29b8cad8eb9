package pl.norririo.framework.core_database.read

/**
 * A database's tables as the structure assets give them, in order: each table's name, then its
 * columns' names and SQLite types, e.g. {"tables": {"item": {"id": "INTEGER PRIMARY KEY"}}}.
 */
data class DatabaseStructure(val tables: Map<String, Map<String, String>>)
