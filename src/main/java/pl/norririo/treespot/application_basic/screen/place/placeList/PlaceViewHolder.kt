/*
 * Binds one place row, with a lazily built binder that runs the base binding and then sets up the
 * planner checkbox and the address line. The checkbox starts from the item's isInPlanner flag, and
 * each click sends the new checked state with the item id to the listener. The address field shows
 * the city and is hidden when the address is empty.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

class PlaceViewHolder(plannerIconListener: PlannerIconChangeInterface,
                      itemView: View) : BasePlaceViewHolder(itemView) {
    override val itemBinder: BaseItemBinder<SimpleItem> by lazy {
        object : BaseItemBinder<SimpleItem>(itemView as ViewGroup) {

            /**
             * The distance text colour is resolved from baseFontColor through the application
             * context.
             */
            override var defaultDistanceFromUserTextColor = ContextCompat.getColor(BaseTreespotApplication.application,
                    R.color.baseFontColor)

            override fun bind(entity: SimpleItem) {
                super.bind(entity)
                preparePlannerIcon(entity)
            }

            fun preparePlannerIcon(entity: SimpleItem) {
                // The checked state is set before the click listener is attached, and setting it
                // does not send a planner change.
                itemView.findViewById<CheckBox>(R.id.planner).isChecked = entity.isInPlanner

                // The listener is replaced on every bind, so a recycled row reports the id of the
                // entity it currently shows.
                itemView.findViewById<CheckBox>(R.id.planner).onClick {

                    // By the time the click handler runs, the box has already toggled, so
                    // isChecked is the new state.
                    if (itemView.findViewById<CheckBox>(R.id.planner).isChecked) {
                        plannerIconListener.onPlannerIconChange(true, entity.id)
                    } else {
                        plannerIconListener.onPlannerIconChange(false, entity.id)
                    }

                }
            }

            override fun setItemAddress(addrestTextView: TextView?, entity: SimpleItem) {
                addrestTextView?.apply {
                    // Visibility depends on address, but the text shown is city, so a row with an
                    // empty address stays hidden even when it has a city.
                    if (entity.address.isEmpty())
                        visibility = View.GONE
                    else {
                        text = entity.city
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }


}
