/*
 * Hosts QuizGameSummaryFragment as the activity's data fragment and gives the screen a fixed title
 * from the outdoor_games string through TitleProvider.withSimple.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.summary

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuizGameSummaryActivity : BaseTreespotActivity() {

    /**
     * Declared var, so the instance set here can be reassigned.
     */
    override var dataFragment: AbstractPostFragment = QuizGameSummaryFragment()

    override val titleProvider: RxRelay<String> =
        TitleProvider.withSimple(R.string.outdoor_games)
}
