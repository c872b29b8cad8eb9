/*
 * Hosts the trip detail screen, giving the base activity its layout, a TripDetailFragment as data
 * fragment, no view-state strategy and no toolbar, with the title stream taken from an
 * activity-scoped TripDetailViewModel.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseTreespotActivity

class TripDetailActivity : BaseTreespotActivity() {

    override val layoutId: Int = R.layout.activity_trip_detail

    override val viewStateStrategy: ViewStateStrategy?=null

    /**
     * Scoped to this activity, so fragments that call ViewModelProviders.of(activity) get this
     * same instance and its state.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this).get(TripDetailViewModel::class.java)
    }

    override var dataFragment: AbstractPostFragment = TripDetailFragment()
    override val titleProvider: RxRelay<String> by lazy { viewModel.titleProvider }

    override val inflater: CoreInflater by lazy {
        // Reuses the inflater from the base activity and only switches its toolbar off.
        super.inflater.also {
            it.setHasToolbar(false)
        }
    }
}
