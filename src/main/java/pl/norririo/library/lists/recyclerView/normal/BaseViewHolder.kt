package pl.norririo.library.lists.recyclerView.normal

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(position: Int, entity: T)

    /**
     * Called instead of bind when the adapter hands over change payloads; binds fully by default.
     */
    open fun bindWithPayload(position: Int, t: T, payloads: MutableList<Any>) {
        bind(position, t)
    }
}
