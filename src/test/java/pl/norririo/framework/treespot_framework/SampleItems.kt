/*
 * Writes test rows straight into the current Treespot database. insert turns column-value pairs
 * into one row; insertSampleItems uses it to add each item's item, Polish item_translation and
 * item_category rows, then links items through item_connection.
 */
package pl.norririo.framework.treespot_framework

import android.content.ContentValues
import pl.norririo.framework.treespot_database.TreespotDatabaseManager

/**
 * Every value is stored through toString; insertOrThrow throws when the row cannot be inserted.
 */
fun insert(table: String, vararg values: Pair<String, Any>) {
    val row = ContentValues().apply { values.forEach { (column, value) -> put(column, value.toString()) } }
    TreespotDatabaseManager.currentDatabase.useDatabase { it.writableDatabase.insertOrThrow(table, null, row) }
}

/**
 * Three places, a trip (4) through two of them, an event (5) at one, in Polish.
 */
fun insertSampleItems() {
    // Zipped with each value list by position: id, type, category id, coordinates and address.
    val columns = listOf("id", "type", "category_id", "latitude", "longitude", "address")
    listOf(
        listOf(1, "PLACE", 1, 49.5625, 20.6372, "Rynek") to "Rynek",
        listOf(2, "PLACE", 2, 49.5607, 20.6391, "Plac św. Kingi 1") to "Klasztor",
        listOf(3, "PLACE", 3, 49.5700, 20.6300, "") to "Muzeum",
        listOf(4, "TRIP", 4, 49.5625, 20.6372, "") to "Szlak",
        listOf(5, "ARTICLE", 6, 49.5607, 20.6391, "") to "Jarmark"
    ).forEach { (values, name) ->
        insert("item", *(columns.zip(values) + listOf("city" to "Stary Sącz", "date_start" to "2026-06-20 18:00:00")).toTypedArray())
        insert("item_translation", "item_id" to values[0], "lang" to "pl", "name" to name, "description" to "<p>$name</p>")
        insert("item_category", "item_id" to values[0], "category_id" to values[2])
    }
    // Item 4 links to item 2 first and item 1 second by sequence; item 5 links to item 2.
    insert("item_connection", "item_id" to 4, "connected_item_id" to 2, "sequence" to 1)
    insert("item_connection", "item_id" to 4, "connected_item_id" to 1, "sequence" to 2)
    insert("item_connection", "item_id" to 5, "connected_item_id" to 2, "sequence" to 1)
}
