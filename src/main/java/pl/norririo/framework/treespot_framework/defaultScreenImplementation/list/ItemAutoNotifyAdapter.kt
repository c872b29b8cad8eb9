package pl.norririo.framework.treespot_framework.defaultScreenImplementation.list

import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/**
 * An item list's adapter: a row is shown again when its item or the item's custom attributes
 * (e.g. its planner flag, set while linking the list) changed.
 */
open class ItemAutoNotifyAdapter<T : AbstractSimpleItem>(viewHolderManager: ViewHolderManager<T>) :
    AutoNotifyRecyclerAdapter<T>(viewHolderManager) {

    override val compareContent: (T, T) -> Boolean = { old, new -> old == new && old.customAttributes == new.customAttributes }
}
