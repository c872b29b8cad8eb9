/*
 * Hosts a trip's map and its content as child fragments, fits the content into the sliding panel,
 * and asks the view model to load the trip. On a fresh start both children get this fragment's
 * arguments and are added in one transaction. After recreation it instead takes the children that
 * the FragmentManager restored, so the abstract properties point at the live fragments. The trip
 * is loaded on every view creation, restored or not.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.os.Bundle
import android.view.View

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.extensions.getItemId

/**
 * A trip's detail: its map (places P, trip T) in `fragment_container` under coreInflater's sliding
 * panel, whose `sliding_panel_fragment_container` holds the trip's content. Both get this
 * fragment's arguments (the trip's id, putItemId).
 */
abstract class AbstractTripDetailFragment<P : AbstractSimpleItem, T : AbstractSimpleItem> : AbstractPostFragment() {

    abstract var tripDetailContentFragment: AbstractTripDetailContentFragment

    abstract var tripDetailMapFragment: AbstractTripDetailMapFragment<P, T>

    abstract val viewModel: AbstractItemDetailViewModel<Trip>

    /**
     * Makes this fragment's view with its sliding panel.
     */
    abstract val coreInflater: CoreInflater

    /**
     * The casts below cannot check P and T at runtime, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation: the child FragmentManager restores its own children, and
        // replacing them again would swap those children for new instances.
        if (savedInstanceState == null) {
            // The children read the trip's id from these arguments, so they must be set before the
            // commit.
            tripDetailMapFragment.arguments = arguments
            tripDetailContentFragment.arguments = arguments
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, tripDetailMapFragment)
                .replace(R.id.sliding_panel_fragment_container, tripDetailContentFragment)
                .commit()
        } else {
            (childFragmentManager.findFragmentById(R.id.fragment_container) as? AbstractTripDetailMapFragment<P, T>)?.let { tripDetailMapFragment = it }
            (childFragmentManager.findFragmentById(R.id.sliding_panel_fragment_container) as? AbstractTripDetailContentFragment)?.let { tripDetailContentFragment = it }
        }
        // dragPanel and scrollView belong to the content fragment's view. commit() runs later, so
        // that view may not exist yet here, and the wiring waits for onViewCreatedTransmitter.
        tripDetailContentFragment.onViewCreatedTransmitter.run<AbstractTripDetailContentFragment> {
            // Without a sliding panel view nothing is wired.
            coreInflater.slidingPanelView?.apply {
                setDragView(dragPanel)
                setScrollableView(scrollView)
            }
        }
        // Missing arguments or a missing id give 0.
        viewModel.loadItem(arguments?.getItemId() ?: 0)
    }
}
