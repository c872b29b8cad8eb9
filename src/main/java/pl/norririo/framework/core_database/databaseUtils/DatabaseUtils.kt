package pl.norririo.framework.core_database.databaseUtils

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import pl.norririo.library.units_library.time.Second

/**
 * Inserts one row, column to value; returns its row id.
 */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insertOrThrow(tableName, null, values.toContentValues())

/**
 * Sets the columns of setValues in the rows that whereClause picks, or in every row without one.
 * The clause names its values in braces, e.g. "quest_id = {id}", given as "id" to 5.
 */
fun SQLiteDatabase.update(
    tableName: String,
    setValues: Array<Pair<String, Any?>>,
    whereClause: String? = null,
    vararg whereValues: Pair<String, Any>
): Int {
    val where = whereClause?.let { Where(it, whereValues) }
    return update(tableName, setValues.toContentValues(), where?.sql, where?.args)
}

/**
 * Deletes the rows that whereClause picks; the clause names its values in braces, e.g.
 * "quest_game_id = {id}", given as "id" to 5.
 */
fun SQLiteDatabase.delete(tableName: String, whereClause: String, vararg whereValues: Pair<String, Any>): Int {
    val where = Where(whereClause, whereValues)
    return delete(tableName, where.sql, where.args)
}

/**
 * A clause with "?" in place of each {name}, and the named values in the same order.
 */
private class Where(clause: String, values: Array<out Pair<String, Any>>) {
    private val placeholder = Regex("\\{(\\w+)\\}")
    private val byName = values.toMap()
    val sql: String = clause.replace(placeholder, "?")
    val args: Array<String> = placeholder.findAll(clause).map { byName.getValue(it.groupValues[1]).toString() }.toList().toTypedArray()
}

private fun Array<out Pair<String, Any?>>.toContentValues() = ContentValues().apply {
    forEach { (column, value) ->
        when (value) {
            null -> putNull(column)
            is Boolean -> put(column, if (value) 1 else 0)
            is Int -> put(column, value)
            is Long -> put(column, value)
            is Double -> put(column, value)
            is Float -> put(column, value)
            is Second -> put(column, value.value)
            else -> put(column, value.toString())
        }
    }
}
