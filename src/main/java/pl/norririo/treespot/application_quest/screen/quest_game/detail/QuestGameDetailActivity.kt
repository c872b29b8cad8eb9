/*
 * Hosts the quest game detail fragment as the base activity's data fragment and gives the screen a
 * fixed outdoor games title.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.detail

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestGameDetailActivity : BaseTreespotActivity() {

    /**
     * Lazy, so the title relay is created only on first access rather than during activity
     * construction.
     */
    override val titleProvider: RxRelay<String> by lazy { TitleProvider.withSimple(R.string.outdoor_games) }

    override var dataFragment: AbstractPostFragment = QuestGameDetailFragment()
}
