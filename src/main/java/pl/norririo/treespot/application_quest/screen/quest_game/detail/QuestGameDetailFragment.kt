/*
 * Shows a quest game's detail screen, with a branch on whether the game already has a saved play
 * game. When the base fragment reports the loaded game, a new game is bound alone, its summary
 * view hidden and its button labelled start. For a finished game, the saved play game is read on a
 * background thread. The game and play game are then bound together, the summary link is shown and
 * the button becomes start over. In both cases the start button opens the quiz activity with the
 * game in a bundle.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestGameBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.AbstractQuestGameViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.detail.AbstractQuestGameDetailFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.extensions.putPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuizPlayGameRepository
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.android_utils_library.uiThread
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.game.quiz_game.QuizGameActivity
import pl.norririo.treespot.application_quest.screen.quest_game.QuestGameViewModel
import pl.norririo.treespot.application_quest.screen.quest_game.summary.QuizGameSummaryActivity

class QuestGameDetailFragment : AbstractQuestGameDetailFragment() {

    /**
     * Obtained through ViewModelProviders scoped to this fragment, so the same QuestGameViewModel
     * instance is returned again after a configuration change.
     */
    override val questGameViewModel: AbstractQuestGameViewModel by lazy {
        ViewModelProviders.of(this).get(QuestGameViewModel::class.java)
    }

    override val questGameBinder: BaseQuestGameBinder by lazy {
        // Lazy because it needs the inflated view; the cast of a null view to ViewGroup would
        // throw if this were read before the view exists.
        BaseQuestGameBinder(view as ViewGroup, context)
    }

    override val layoutId: Int = R.layout.fragment_quest_game_detail

    override fun onQuestGameLoaded(questGame: QuestGame) {
        // hasPlayGame alone chooses the path, so no database read happens for a game that was
        // never played.
        if (questGame.hasPlayGame) {
            prepareFinishedGame(questGame)
        } else {
            prepareNewGame(questGame)
        }
    }

    private fun prepareNewGame(questGame: QuestGame) {
        prepareStartGameButton(questGame)
        questGameBinder.bind(questGame)
        // The summary link is hidden because there are no results to open yet.
        requireView().findViewById<TextView>(R.id.summary).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.start_game).text = getString(R.string.start_game)
    }

    private fun prepareFinishedGame(questGame: QuestGame) {
        // Load the saved play game off the main thread, then update the views on it
        doAsync {
            // A fresh repository over the shared database manager is created for each lookup,
            // keyed by the game's id.
            val playGame =
                QuizPlayGameRepository(QuestDatabaseManager).findQuestPlayGameByQuestGameId(questGame.id)

            // View updates are posted back to the UI thread, since Android views may only be
            // changed there.
            uiThread {
                questGameBinder.bind(questGame, playGame)
                requireView().findViewById<TextView>(R.id.summary).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.start_game).text =
                        getString(R.string.start_over)

                // The start handler is wired here too, so replaying a finished game uses the same
                // launch path as a new one.
                prepareStartGameButton(questGame)

                // The summary click sends the game, its play game and the game's name as title to
                // the summary activity in one bundle.
                requireView().findViewById<TextView>(R.id.summary).onClick {
                    context.startWithDefaultAnimation(
                        (Bundle()
                            .putGame(questGame)
                            .putPlayGame(playGame)
                            .putTitle(questGame.name)
                            .let {
                                Intent(context, QuizGameSummaryActivity::class.java)
                                    .apply {
                                        putExtras(it)
                                    }
                            }
                                )
                    )
                }
            }
        }
    }

    private fun prepareStartGameButton(questGame: QuestGame) {
        requireView().findViewById<TextView>(R.id.start_game).onClick {
            // The click does nothing when the fragment has no arguments; otherwise only the game
            // is passed, not the play game.
            if (arguments != null) {
                context.startWithBundle(
                bundle = Bundle().putGame(questGame),
                activityClass = QuizGameActivity::class.java
            )
            }
        }
    }
}
