/*
 * Hosts QuestTaskFragment as the activity's data fragment and titles the screen with the same
 * outdoor_games string used by the game summary screen.
 */
package pl.norririo.treespot.application_quest.screen.quest_task

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestTaskActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = QuestTaskFragment()

    override val titleProvider: RxRelay<String> =
        TitleProvider.withSimple(R.string.outdoor_games)
}
