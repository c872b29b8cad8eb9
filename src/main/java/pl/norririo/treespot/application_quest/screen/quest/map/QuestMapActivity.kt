/*
 * Hosts the quest map fragment as this activity's data fragment and supplies a title taken from
 * the map string resource.
 */
package pl.norririo.treespot.application_quest.screen.quest.map

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestMapActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = QuestMapFragment()

    /**
     * The title relay is built from a string resource id, not from literal text.
     */
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.map)
}
