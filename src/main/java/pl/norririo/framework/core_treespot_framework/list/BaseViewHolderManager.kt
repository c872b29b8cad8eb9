package pl.norririo.framework.core_treespot_framework.list

import android.view.ViewGroup

import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/**
 * Rows of one view type, each made by createViewHolder from its parent.
 */
open class BaseViewHolderManager<T>(private val createViewHolder: (ViewGroup?) -> BaseViewHolder<T>) :
    ViewHolderManager<T>() {

    override fun createViewHolder(viewType: Int, parent: ViewGroup?): BaseViewHolder<T> = createViewHolder(parent)

    override fun getType(item: T, position: Int): Int = 0
}
