package pl.norririo.library.lists.recyclerView.normal

import android.view.ViewGroup

/**
 * Tells an adapter which view type each item has and makes the view holder for a type.
 */
abstract class ViewHolderManager<T> {

    abstract fun createViewHolder(viewType: Int, parent: ViewGroup?): BaseViewHolder<T>

    abstract fun getType(item: T, position: Int): Int
}
