/*
 * A list row that delegates all binding to the subclass's itemBinder.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder

import android.view.View

import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder

/**
 * A row of a place list, shown by itemBinder.
 */
abstract class BasePlaceViewHolder(itemView: View) : BaseViewHolder<SimpleItem>(itemView) {

    abstract val itemBinder: BaseItemBinder<SimpleItem>

    /**
     * The row's position plays no part; the entity alone decides what is shown.
     */
    override fun bind(position: Int, entity: SimpleItem) {
        itemBinder.bind(entity)
    }
}
