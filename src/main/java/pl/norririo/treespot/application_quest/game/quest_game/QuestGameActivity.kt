/*
 * Screen that hosts the quest game. It plugs a QuestGameFragment in as the activity's data
 * fragment and shows a fixed title from the outdoor_games string resource, wrapped by
 * TitleProvider.withSimple.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestGameActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = QuestGameFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)

}
