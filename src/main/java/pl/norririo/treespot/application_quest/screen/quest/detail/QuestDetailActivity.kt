/*
 * Hosts the quest detail screen, showing QuestDetailFragment under the fixed outdoor games title.
 */
package pl.norririo.treespot.application_quest.screen.quest.detail

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestDetailActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = QuestDetailFragment()

    /**
     * Lazy, so the title relay is created on first access rather than while the activity is being
     * constructed.
     */
    override val titleProvider: RxRelay<String> by lazy {
        TitleProvider.withSimple(R.string.outdoor_games)
    }
}
