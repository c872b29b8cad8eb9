/*
 * Maps a category query row to an ExpandableItemCategory: createInstance builds the entity from
 * the row's id, and convert fills its name from the single column getColumns lists.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory

/**
 * Reads the categories of CategorySqlBuilder, without their subcategories.
 */
class ExpandableItemCategoryConverter : ConverterImpl<ExpandableItemCategory>() {

    override fun getColumns(): MutableList<String> = mutableListOf("category_translation.name")

    override fun convert(cursor: Cursor, entity: ExpandableItemCategory): Int {
        var index = 0
        // The post-increment leaves index at 1, so convert returns the number of columns it read,
        // in getColumns' order.
        executeIfIndexValid(index++) { entity.name = cursor.getNullableString(it) }
        return index
    }

    override fun createInstance(id: Int): ExpandableItemCategory = ExpandableItemCategory(id)
}
