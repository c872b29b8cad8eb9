/*
 * Hosts GlobalMapFragment under the fixed title R.string.map; the fragment reads its tasks from
 * its own arguments.
 */
package pl.norririo.treespot.application_basic.screen.map

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseTreespotActivity

/**
 * The map of the extras' tasks (see GlobalMapFragment).
 */
class GlobalMapActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = GlobalMapFragment()

    override val titleProvider: RxRelay<String> by lazy { TitleProvider.withSimple(R.string.map) }
}
