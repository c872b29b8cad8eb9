/*
 * Binds an event row in two steps: the shared item binder fills the common item views, then
 * item_date_start gets the date range from prepareEventDate. The range formatting sits in the
 * companion, so it can be called without a holder.
 */
package pl.norririo.treespot.application_basic.screen.event.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.SimpleEvent
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.treespot.application_basic.R

/**
 * An event's row: as an item's, with its dates in item_date_start.
 */
class EventViewHolder(itemView: View) : BaseViewHolder<SimpleEvent>(itemView) {

    /**
     * Built once per holder from the row's root view; that view must be a ViewGroup, or the cast
     * throws when the holder is created.
     */
    private val itemBinder = BaseItemBinder<SimpleEvent>(itemView as ViewGroup)

    override fun bind(position: Int, entity: SimpleEvent) {
        itemBinder.bind(entity)
        // Runs after the common binder, so this is the last text written to item_date_start.
        itemView.findViewById<TextView>(R.id.item_date_start).text = prepareEventDate(entity.dateStart, entity.dateEnd)
    }

    companion object {

        /**
         * "20.06.2026 18:00 - 28.06.2026 22:00", the end's time alone when it ends on its first
         * day, the start alone without an end; empty without a start.
         */
        fun prepareEventDate(dateStart: Date?, dateEnd: Date?): String {
            // Without a start the field is empty, even when an end exists.
            if (dateStart == null) return ""
            val start = SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(dateStart)
            if (dateEnd == null) return start
            // The day check compares yyyyMMdd strings, formatted in Locale.US and the default time
            // zone. For example, 20.06 18:00 to 20.06 22:00 gives "20260620" twice, so the end
            // shows as "22:00".
            val sameDay = SimpleDateFormat(DAY_FORMAT, Locale.US).run { format(dateStart) == format(dateEnd) }
            val end = SimpleDateFormat(if (sameDay) TIME_FORMAT else DATE_TIME_FORMAT, Locale.getDefault()).format(dateEnd)
            return "$start - $end"
        }

        private const val DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm"
        private const val TIME_FORMAT = "HH:mm"
        private const val DAY_FORMAT = "yyyyMMdd"
    }
}
