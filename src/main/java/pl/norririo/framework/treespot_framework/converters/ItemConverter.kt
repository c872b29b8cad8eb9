/*
 * Maps a database row onto an Item. getColumns names sixteen columns of the item and
 * item_translation tables, and convert walks the same positions in the same order. It hands each
 * position to executeIfIndexValid before writing the matching field with a cursor getter suited to
 * its type. The two lists must change together: a column added to only one shifts every later
 * field onto the wrong value. createInstance builds an Item holding only its id, and every other
 * field is what convert writes.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getBoolean
import pl.norririo.framework.core_database.extensions.getDate
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.treespot_framework.entities.Item

/**
 * Reads the item columns of ItemSqlBuilder.withAllForItem; columns the query did not select keep
 * their defaults.
 */
class ItemConverter : ConverterImpl<Item>() {

    /**
     * A column's position here is the index convert reads it at. For example, item.latitude is
     * ninth in the list and is read at index 8.
     */
    override fun getColumns(): MutableList<String> = mutableListOf(
        "item.type",
        "item_translation.name",
        "item_translation.description",
        "item.address",
        "item.city",
        "item.phone",
        "item.email",
        "item.www",
        "item.latitude",
        "item.longitude",
        "item.photo_id",
        "item.category_id",
        "item.recommended",
        "item.weight",
        "item.date_start",
        "item.date_end"
    )

    /**
     * Each index++ follows getColumns' order.
     */
    override fun convert(cursor: Cursor, entity: Item): Int {
        // Postfix index++ hands over the current value before raising it, so the first read gets 0
        // (item.type) and the last gets 15 (item.date_end).
        var index = 0
        executeIfIndexValid(index++) { entity.type = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.name = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.description = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.address = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.city = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.phone = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.email = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.www = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.latitude = cursor.getDouble(it) }
        executeIfIndexValid(index++) { entity.longitude = cursor.getDouble(it) }
        executeIfIndexValid(index++) { entity.photoId = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.categoryId = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.recommended = cursor.getBoolean(it) }
        executeIfIndexValid(index++) { entity.weight = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.dateStart = cursor.getDate(it) }
        executeIfIndexValid(index++) { entity.dateEnd = cursor.getDate(it) }
        // Returns 16, one past the last index used and equal to the size of getColumns.
        return index
    }

    override fun createInstance(id: Int): Item = Item(id)
}
