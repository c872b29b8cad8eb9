/*
 * Hosts the quiz game screen, supplying a QuizGameFragment as its content fragment and a fixed
 * title from a string resource.
 */
package pl.norririo.treespot.application_quest.game.quiz_game

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuizGameActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = QuizGameFragment()

    /**
     * The title is always the outdoor games string, not the name of the quiz.
     */
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)
}
