/*
 * Maps a database row onto a SimpleItem the same way the full item converter does, but over nine
 * columns: there is no type, description, contact field, recommended flag or weight. convert must
 * read in getColumns' order, and createInstance gives the SimpleItem holding only its id.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getDate
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.treespot_framework.entities.SimpleItem

/**
 * Reads the item columns a list row shows (ItemSqlBuilder.withSimple, withCity, and the dates of
 * withAllForItem); columns the query did not select keep their defaults.
 */
class SimpleItemConverter : ConverterImpl<SimpleItem>() {

    override fun getColumns(): MutableList<String> = mutableListOf(
        "item_translation.name",
        "item.address",
        "item.city",
        "item.latitude",
        "item.longitude",
        "item.photo_id",
        "item.category_id",
        "item.date_start",
        "item.date_end"
    )

    /**
     * Each index++ follows getColumns' order.
     */
    override fun convert(cursor: Cursor, entity: SimpleItem): Int {
        // Index 0 is item_translation.name here, not item.type, so positions differ from the full
        // item list. For example, item.latitude is read at index 3.
        var index = 0
        executeIfIndexValid(index++) { entity.name = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.address = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.city = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.latitude = cursor.getDouble(it) }
        executeIfIndexValid(index++) { entity.longitude = cursor.getDouble(it) }
        executeIfIndexValid(index++) { entity.photoId = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.categoryId = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.dateStart = cursor.getDate(it) }
        executeIfIndexValid(index++) { entity.dateEnd = cursor.getDate(it) }
        // Returns 9, the size of getColumns.
        return index
    }

    override fun createInstance(id: Int): SimpleItem = SimpleItem(id)
}
