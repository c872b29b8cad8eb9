/*
 * Shows the planner's items through PlaceListFragment under a fixed planner title. The fragment is
 * given the planner repository's query builder, extended by withSimple and withCity.
 */
package pl.norririo.treespot.application_basic.screen.planner

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.framework.treespot_framework.repository.PlannerRepository
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListFragment
import pl.norririo.treespot.application_core.BaseTreespotActivity

/**
 * The items in the planner, in the order they were added, as the place list shows them.
 */
class PlannerActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = PlaceListFragment().apply {
        // Set when the fragment is constructed, before the activity shows it.
        itemSqlBuilder = PlannerRepository().getSqlBuilder().withSimple().withCity()
    }

    /**
     * The title is the fixed string R.string.planner_title.
     */
    override val titleProvider: RxRelay<String> by lazy { TitleProvider.withSimple(R.string.planner_title) }
}
