/*
 * Fills in the framework quiz game fragment with this module's binder, task fragment and view
 * model, and sends a finished game to a summary screen. When onGameFinished runs, it closes the
 * hosting activity. If the fragment has arguments, it then starts QuizGameSummaryActivity with the
 * game's name as title, the game definition and the play record in the extras.
 */
package pl.norririo.treespot.application_quest.game.quiz_game

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.treespot_quest_framework.binder.quiz.BaseQuizGameBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.AbstractQuizGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.extensions.putPlayGame
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.treespot.application_quest.screen.quest_game.summary.QuizGameSummaryActivity
import pl.norririo.treespot.application_quest.screen.quest_task.QuestTaskFragment

class QuizGameFragment : AbstractQuizGameFragment() {

    /**
     * Lazy because the fragment's view exists only after it is created; reading this earlier would
     * cast a null view to ViewGroup and throw.
     */
    override val gameBinder: BaseQuizGameBinder by lazy {
        BaseQuizGameBinder(view as ViewGroup, context)
    }

    override val questTaskFragment: AbstractQuestTaskFragment = QuestTaskFragment()

    /**
     * Scoped to this fragment, so the same QuizGameViewModel instance is returned across
     * configuration changes while the fragment lives.
     */
    override val gameViewModel: GameViewModel by lazy {
        ViewModelProviders.of(this)[QuizGameViewModel::class.java]
    }

    override fun onGameFinished(questPlayGame: QuestPlayGame, questGame: QuestGame) {
        finishActivity()
        // The summary screen opens only when arguments are present; otherwise the activity just
        // closes.
        if (arguments != null) {
            val bundle = Bundle()
                    .putTitle(questGame.name)
                    .putGame(questGame)
                    .putPlayGame(questPlayGame)
            context.startWithDefaultAnimation(Intent(context, QuizGameSummaryActivity::class.java).apply {
                putExtras(bundle)
            })
        }
    }
}
