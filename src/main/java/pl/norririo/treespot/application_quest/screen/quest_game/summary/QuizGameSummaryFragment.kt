/*
 * Shows the result of a finished quest game and opens the diploma screen on request. In
 * onViewCreated the game and its play record are read from the fragment arguments. Only when both
 * are present are the score texts filled and the diploma button wired. Otherwise the layout keeps
 * its default texts and the button gets no click handler. The click passes the same game and play
 * record on to GetDiplomaActivity, with the game name as title.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.summary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.getGame
import pl.norririo.framework.treespot_quest_framework.extensions.getPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.extensions.putPlayGame
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest_game.diploma.GetDiplomaActivity

class QuizGameSummaryFragment : ArgumentProcessorFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_quest_game_summary

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments Bundle, the safe call yields null for both values, which leads to the
        // skip below.
        val game = arguments?.getGame()
        val playGame = arguments?.getPlayGame()
        if (game != null && playGame != null) {
            renderGameView(game, playGame)
            prepareGetDiplomaClick(game, playGame)
        }
    }

    private fun prepareGetDiplomaClick(game: QuestGame, playGame: QuestPlayGame) {
        // requireView succeeds here because this is reached only from onViewCreated, after the
        // view exists.
        requireView().findViewById<TextView>(R.id.get_diploma)
            .onClick {
                context.startWithDefaultAnimation(
                    Intent(context, GetDiplomaActivity::class.java).apply {
                        // Forwards everything this screen used, plus the game name as the title,
                        // so the diploma screen needs no other lookup.
                        putExtras(
                            Bundle()
                                .putGame(game)
                                .putTitle(game.name)
                                .putPlayGame(playGame)
                        )
                    }
                )
            }
    }

    private fun renderGameView(game: QuestGame, playGame: QuestPlayGame) {
        // Example: scoreTasks 7 and maxTasksScore 10 give the score label followed by " 7/10".
        requireView().findViewById<TextView>(R.id.result_text).text =
            getString(R.string.score) + " " + playGame.scoreTasks + "/" + game.maxTasksScore
        // Repeats the same scoreTasks value under the same label, but without the maximum.
        requireView().findViewById<TextView>(R.id.solved_tasks).text =
            getString(R.string.score) + " " + playGame.scoreTasks
        // The used-hints label is paired with taskSkipped, so the shown number is the count of
        // skipped tasks.
        requireView().findViewById<TextView>(R.id.tips).text =
            getString(R.string.used_hints) + " " + playGame.taskSkipped
    }
}
