/*
 * Fills a category row in three parts: the name text, the icon, which the app's image manager
 * loads by category id, and an arrow whose visibility and rotation follow the category's children
 * and expanded flag.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.treespot.application_basic.R

/**
 * A category's name and icon; an arrow when it has subcategories, turned while they show.
 */
class CategoryViewHolder(itemView: View) : BaseViewHolder<ExpandableItemCategory>(itemView) {

    override fun bind(position: Int, entity: ExpandableItemCategory) {
        itemView.findViewById<TextView>(R.id.category_name).text = entity.name
        BaseTreespotApplication.imageManager.loadCategoryIcon(entity.id, itemView.findViewById(R.id.category_icon))
        itemView.findViewById<ImageView>(R.id.category_arrow)?.apply {
            // INVISIBLE rather than GONE keeps the arrow's space in the row when a category has no
            // children.
            visibility = if (entity.childList.isEmpty()) View.INVISIBLE else View.VISIBLE
            // Set on every bind because holders are reused: an expanded category turns the arrow
            // 180 degrees, and a collapsed one resets it to 0.
            rotation = if (entity.isExpanded) 180f else 0f
        }
    }
}
