/*
 * Picks the row layout for each list item: getType marks children as CHILD and everything else as
 * PARENT, and createViewHolder inflates the matching layout. Both kinds of row are bound by the
 * same CategoryViewHolder.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import android.view.LayoutInflater
import android.view.ViewGroup

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.treespot.application_basic.R

/**
 * Rows of a category list: a category (row_category) and, indented, a subcategory
 * (row_subcategory).
 */
class CategoryViewHolderManager(private val layoutInflater: LayoutInflater) : ViewHolderManager<ExpandableItemCategory>() {

    /**
     * Any view type other than CHILD gets row_category. attachToRoot is false, so the list adds
     * the row itself.
     */
    override fun createViewHolder(viewType: Int, parent: ViewGroup?): BaseViewHolder<ExpandableItemCategory> =
        CategoryViewHolder(layoutInflater.inflate(if (viewType == CHILD) R.layout.row_subcategory else R.layout.row_category, parent, false))

    override fun getType(item: ExpandableItemCategory, position: Int): Int = if (item.isChild) CHILD else PARENT

    /**
     * The two view types that getType returns and createViewHolder reads.
     */
    private companion object {
        const val PARENT = 0
        const val CHILD = 1
    }
}
