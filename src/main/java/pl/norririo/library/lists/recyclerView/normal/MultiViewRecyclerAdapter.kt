package pl.norririo.library.lists.recyclerView.normal

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows items with the view types and holders that viewHolderManager gives. Setting items redraws
 * the whole list.
 */
open class MultiViewRecyclerAdapter<T>(private val viewHolderManager: ViewHolderManager<T>) :
    RecyclerView.Adapter<BaseViewHolder<T>>() {

    open var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Receives the clicked view's id, the view and the item of its row.
     */
    private var onViewClicked: ((Int, View, T) -> Unit)? = null

    fun setOnViewClicked(listener: (id: Int, view: View, item: T) -> Unit) {
        onViewClicked = listener
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = viewHolderManager.getType(items[position], position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        viewHolderManager.createViewHolder(viewType, parent).also { holder ->
            holder.itemView.setOnClickListener { view ->
                // The row may have moved since it was bound, so the item is looked up at click time.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) onViewClicked?.invoke(view.id, view, items[position])
            }
        }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.bind(position, items[position])
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position)
        else holder.bindWithPayload(position, items[position], payloads)
    }
}
