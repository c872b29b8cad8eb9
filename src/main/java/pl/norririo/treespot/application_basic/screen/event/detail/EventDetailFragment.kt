/*
 * Extends the generic item detail screen with event-only parts. After the base class delivers the
 * loaded item, it fills or hides the date line. For each PlaceOfEvent connection of the item's
 * category type, it queries the linked places. When that query returns a non-empty list, it shows
 * the places header and embeds a horizontal PlaceListFragment.
 */
package pl.norririo.treespot.application_basic.screen.event.detail

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core.base.postableFragment.BaseFragmentTransmitter
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.treespotConnections.CategoryTypeConnectionProvider
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.event.list.EventViewHolder
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailFragment
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListFragment

class EventDetailFragment : ItemDetailFragment() {

    /**
     * Activity-scoped, so it shares state with EventDetailActivity; activity!! throws if this runs
     * while the fragment is detached.
     */
    override val viewModel: AbstractItemDetailViewModel<Item> by lazy {
        ViewModelProviders.of(activity!!)[EventDetailViewModel::class.java]
    }

    override val layoutId: Int = R.layout.fragment_event_detail

    override fun onItemLoaded(item: Item) {
        super.onItemLoaded(item)
        requireView().findViewById<TextView>(R.id.item_date_start).text = EventViewHolder.prepareEventDate(item.dateStart, item.dateEnd)
        // prepareEventDate is called a second time with the same arguments. An empty result means
        // there is nothing to show, so the view is removed from layout.
        if (EventViewHolder.prepareEventDate(item.dateStart, item.dateEnd).isEmpty()) {
            requireView().findViewById<TextView>(R.id.item_date_start).visibility = View.GONE
        }

        // The connections depend on the item's categoryType, and only PlaceOfEvent entries are
        // acted on.
        CategoryTypeConnectionProvider.getConnectedItems(item.categoryType).forEach { connected ->
            if(connected is ConnectedItem.PlaceOfEvent) {
                // The connection builds the place query from the event's id.
                val sqlBuilder = connected.getSqlBuilder(item.id)
                // Empty results are filtered out, so no fragment is attached and the header stays
                // hidden when an event has no places. observeOn moves delivery to the main thread,
                // which the view change and fragment transaction need. Errors are only printed and
                // leave the view unchanged.
                compositeDisposable.add(
                    ItemRepository<SimpleItem>(SimpleItemConverter())
                        .loadItems(sqlBuilder)
                        .filter { it.isNotEmpty() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ places ->
                            val fragment = PlaceListFragment()
                            val transmitter: BaseFragmentTransmitter = fragment.onViewCreatedTransmitter
                            val setup: PlaceListFragment.() -> Unit = {
                                putPreparedItems(places)
                                listOrientation = LinearLayout.HORIZONTAL
                                snapOnList = Gravity.START
                            }
                            // Apply the setup now if the list view already exists, otherwise queue it for onViewCreated
                            val target = transmitter.fragment
                            // If the transmitter holds anything other than a PlaceListFragment,
                            // the setup is never applied.
                            if (target is PlaceListFragment) {
                                if (!transmitter.isViewCreated) {
                                    // The cast works at runtime because an extension lambda is a
                                    // one-argument function whose receiver is its first parameter.
                                    @Suppress("UNCHECKED_CAST")
                                    transmitter.fragmentRunnables.add(setup as (Fragment) -> Unit)
                                } else {
                                    setup(target)
                                }
                            }
                            requireView().findViewById<TextView>(R.id.places_of_event).visibility =
                                View.VISIBLE
                            // replace swaps out any earlier list in the container, so a repeated
                            // emission does not stack fragments.
                            childFragmentManager.beginTransaction()
                                .replace(R.id.places_in_event_fragment, fragment)
                                .commit()
                        }, { it.printStackTrace() })
                )
            }

        }
    }
}
