/*
 * Shows trips in a vertical RecyclerView whose rows are built from row_trip by
 * TripPlaceViewHolder, and tapping a row starts TripDetailActivity with that trip's id. The items
 * come from the activity-scoped ItemListViewModel, sorting choices from SimpleItem.comparators,
 * and copyWithNewDistance gives the base list fragment an updated copy of a trip when distances
 * change.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.placeList.TripPlaceViewHolder
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity

/**
 * Trips, those of the screen's tasks or those given to putPreparedItems; a row opens the trip's
 * detail.
 */
class TripListFragment : AbstractItemListFragment<SimpleTrip>() {

    override val layoutManager by lazy { LinearLayoutManager(context) }

    override val adapter by lazy {
        // Each row is inflated with attachToRoot false, so the RecyclerView attaches the view
        // itself.
        ItemAutoNotifyAdapter(BaseViewHolderManager { parent: ViewGroup? ->
            TripPlaceViewHolder(layoutInflater.inflate(R.layout.row_trip, parent, false))
        }).apply { setOnViewClicked { _, _, trip -> context.startWithItemId(trip.id, TripDetailActivity::class.java) } }
    }

    /**
     * Scoped to requireActivity(), so it is the same instance TripListActivity creates; it throws
     * if read while the fragment is not attached.
     */
    override val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(ItemListViewModel::class.java) }

    override val possibleComparators get() = SimpleItem.comparators

    /**
     * Both the displayed distance and its numeric value are replaced in a single data-class copy,
     * so they stay consistent and the original trip is left unchanged.
     */
    override fun copyWithNewDistance(entity: SimpleTrip, newDistance: String, newNumberDistance: Long) =
        entity.copy(distanceFromUser = newDistance, doubleDistanceFromUser = newNumberDistance)
}
