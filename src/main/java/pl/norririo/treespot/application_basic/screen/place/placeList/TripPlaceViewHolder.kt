/*
 * Supplies a place-list view holder whose item binder uses the app's base font colour for the
 * distance text and fills the address view with the item's city. The binder is built lazily over
 * the holder's itemView, which is cast to a ViewGroup.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.treespot.application_basic.R

class TripPlaceViewHolder(itemView: View, ) : BasePlaceViewHolder(itemView) {

  override val itemBinder: BaseItemBinder<SimpleItem> by lazy {
    object: BaseItemBinder<SimpleItem>(itemView as ViewGroup) {
      /**
       * Resolved through the application context once, when the binder is first built.
       */
      override var defaultDistanceFromUserTextColor: Int = ContextCompat.getColor(BaseTreespotApplication.application, R.color.baseFontColor)
      override fun setItemAddress(addrestTextView: TextView?, entity: SimpleItem) {
        addrestTextView?.apply {
          // An empty address hides the view with GONE, so it takes no layout space, even if a city
          // is set.
          if(entity.address.isEmpty()) visibility = View.GONE
          else {
            text = entity.city
            visibility = View.VISIBLE
          }
        }
      }
    }
  }
}
