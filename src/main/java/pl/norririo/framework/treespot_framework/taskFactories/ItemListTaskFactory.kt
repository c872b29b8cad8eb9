package pl.norririo.framework.treespot_framework.taskFactories

import android.os.Bundle
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core.extensions.getTasks
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * Narrows an item list's query by the screen tasks (Bundle.putTask) its screen was opened with.
 */
object ItemListTaskFactory {

    @Parcelize
    enum class Tasks : Parcelable {
        /**
         * Items in the bundle's category (putCategoryId); 0 and -1 stand for every category.
         */
        LOAD_BY_CATEGORY_ID,

        /**
         * Items of the bundle's type (putCategoryType).
         */
        LOAD_BY_CATEGORY_TYPE
    }

    /**
     * Adds to builder the filter of each task in arguments, and returns it.
     */
    fun prepareSqlBuilder(arguments: Bundle?, builder: ItemSqlBuilder): ItemSqlBuilder {
        arguments?.getTasks()?.forEach { task ->
            when (task) {
                Tasks.LOAD_BY_CATEGORY_ID -> arguments.getCategoryId().takeIf { it > 0 }?.let { categoryId ->
                    builder.filterByAnyCategoryId { FilterOption.EQ(it, categoryId) }
                }
                Tasks.LOAD_BY_CATEGORY_TYPE -> arguments.getCategoryType()?.let { type ->
                    builder.filterByType { FilterOption.EQ(it, type.name) }
                }
            }
        }
        return builder
    }
}
