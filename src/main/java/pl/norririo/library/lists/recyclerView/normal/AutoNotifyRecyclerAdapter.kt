package pl.norririo.library.lists.recyclerView.normal

import androidx.recyclerview.widget.DiffUtil
import pl.norririo.library.baseEntity.IdentifiableEntity

/**
 * Setting items compares the new list with the shown one and notifies only the rows that were
 * inserted, removed, moved or changed. Rows are the same item when their ids match; compareContent
 * decides whether such a row changed, and payloadCreator gives the payload its holder's
 * bindWithPayload receives (null rebinds it fully).
 */
open class AutoNotifyRecyclerAdapter<T : IdentifiableEntity>(viewHolderManager: ViewHolderManager<T>) :
    MultiViewRecyclerAdapter<T>(viewHolderManager) {

    open val compareContent: (T, T) -> Boolean = { old, new -> old == new }

    open val payloadCreator: (T, T) -> Any? = { _, _ -> null }

    override var items: List<T> = emptyList()
        set(value) {
            val old = field
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = value.size
                override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition].id == value[newPosition].id
                override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                    compareContent(old[oldPosition], value[newPosition])
                override fun getChangePayload(oldPosition: Int, newPosition: Int) =
                    payloadCreator(old[oldPosition], value[newPosition])
            })
            field = value
            diff.dispatchUpdatesTo(this)
        }
}
