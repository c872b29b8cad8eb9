/*
 * Hosts TripListFragment as its data fragment and owns the ItemListViewModel that the fragment
 * also reads through its activity, so both work on one instance.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

/**
 * The trips of the extras' tasks (the navigator's: every trip).
 */
class TripListActivity : BaseTreespotListActivity() {

    /**
     * Scoped to this activity and created lazily on first access.
     */
    override val viewModel: ItemListViewModel by lazy { ViewModelProviders.of(this).get(ItemListViewModel::class.java) }

    override var dataFragment: AbstractPostFragment = TripListFragment()
}
