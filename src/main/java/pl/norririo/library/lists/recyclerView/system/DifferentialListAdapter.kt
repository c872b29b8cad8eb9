package pl.norririo.library.lists.recyclerView.system

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/**
 * A ListAdapter: submitList diffs against the shown list off the main thread with itemCallback,
 * then notifies the changed rows. Holders come from viewHolderManager.
 */
open class DifferentialListAdapter<T>(
    private val viewHolderManager: ViewHolderManager<T>,
    itemCallback: DiffUtil.ItemCallback<T>
) : ListAdapter<T, BaseViewHolder<T>>(itemCallback) {

    /**
     * Receives the clicked view's id, the view and the item of its row.
     */
    private var onViewClicked: ((Int, View, T) -> Unit)? = null

    fun setOnViewClicked(listener: (id: Int, view: View, item: T) -> Unit) {
        onViewClicked = listener
    }

    override fun getItemViewType(position: Int): Int = viewHolderManager.getType(getItem(position), position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        viewHolderManager.createViewHolder(viewType, parent).also { holder ->
            holder.itemView.setOnClickListener { view ->
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) onViewClicked?.invoke(view.id, view, getItem(position))
            }
        }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position)
        else holder.bindWithPayload(position, getItem(position), payloads)
    }
}
