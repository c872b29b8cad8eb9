package pl.norririo.framework.core_database.databaseCreator

import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonElement
import pl.norririo.framework.core_database.databaseUtils.insert
import pl.norririo.framework.core_database.read.DatabaseStructure
import pl.norririo.framework.core_database.updater.models.UpdateModel

/**
 * Writes tables and rows into database.
 */
class DatabaseCreator(private val database: SQLiteDatabase) {

    /**
     * Makes each table of structure that does not exist yet.
     */
    fun saveStructure(structure: DatabaseStructure) {
        structure.tables.forEach { (table, columns) ->
            val definitions = columns.entries.joinToString(", ") { (column, type) -> "$column $type" }
            database.execSQL("CREATE TABLE IF NOT EXISTS $table ($definitions)")
        }
    }

    /**
     * Replaces the rows of each table in models, all or none. JSON objects and arrays in a row are
     * saved as their text, true and false as 1 and 0.
     */
    fun saveData(models: List<UpdateModel>) {
        database.beginTransaction()
        try {
            models.forEach { model ->
                database.delete(model.table, null, null)
                model.rows.forEach { row ->
                    database.insert(model.table, *row.entrySet().map { (column, value) -> column to value.toValue() }.toTypedArray())
                }
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    private fun JsonElement.toValue(): Any? = when {
        isJsonNull -> null
        isJsonPrimitive && asJsonPrimitive.isBoolean -> asBoolean
        isJsonPrimitive -> asString
        else -> toString()
    }
}
