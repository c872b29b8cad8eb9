/*
 * Fills a summary layout with a quest's name, play time, solved tasks, used hints, points and
 * password, all taken from a QuestGameSummary. Each view is looked up once and may be null, so a
 * layout can leave any of them out and bind just skips that field. bind sends each view it finds
 * to an open handle method that subclasses can override. bindPassword is public, so the password
 * views can be refreshed on their own.
 */
package pl.norririo.framework.treespot_quest_framework.binder

import android.content.Context
import android.view.View
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.library.units_library.time.Second

open class BaseQuestSummaryBinder(itemView: View, val context: Context) {

    val nameTextView = itemView.findViewById<TextView?>(R.id.quest_name)
    val timeTextView = itemView.findViewById<TextView?>(R.id.game_time)
    val solvedTasksTextView = itemView.findViewById<TextView?>(R.id.solved_tasks)
    val usedHintsTextView = itemView.findViewById<TextView?>(R.id.used_hints)
    val pointsTextView = itemView.findViewById<TextView?>(R.id.points)
    val passwordTextView = itemView.findViewById<TextView?>(R.id.password)
    val passwordHintTextView = itemView.findViewById<TextView?>(R.id.password_hint)

    /**
     * When questPlay is null, the time and password views are not touched and keep whatever they
     * showed before.
     */
    fun bind(questGameSummary: QuestGameSummary) {
        val quest: Quest = questGameSummary.quest
        val questPlay = questGameSummary.questPlay

        nameTextView?.let {
            handleQuestName(it, quest)
        }
        questPlay?.let {
            timeTextView?.let {
                handleGameTime(it, questPlay)
            }
        }
        solvedTasksTextView?.let {
            handleSolvedTasks(it, quest, questGameSummary.playGames)
        }
        usedHintsTextView?.let {
            handleUsedHints(it, questGameSummary.playGames)
        }
        pointsTextView?.let {
            handlePoints(it, quest, questGameSummary.playGames)
        }
        questPlay?.let {
            bindPassword(it.password)
        }
    }

    /**
     * The hint is shown only while QuestPasswordManager.isPasswordFilled reports the password as
     * not filled, and is hidden otherwise.
     */
    fun bindPassword(password: String) {
        passwordTextView?.let {
            handlePassword(it, password)
        }
        passwordHintTextView?.let {
            if (QuestPasswordManager.isPasswordFilled(password))
                it.visibility = View.GONE
            else
                it.visibility = View.VISIBLE
        }
    }

    open fun handleQuestName(textView: TextView, quest: Quest) {
        textView.text = quest.name
    }

    open fun handlePassword(textView: TextView, password: String) {
        // An empty password shows a message string rather than a blank view.
        if (password.isEmpty())
            textView.text = BaseTreespotApplication.getString(R.string.msg_game_doesnt_have_password)
        else
            textView.text = password
    }

    open fun handleGameTime(textView: TextView, questPlay: QuestPlay) {
        // Only a FINISHED play shows a duration, timeEnd minus timeStart in colon format; every
        // other state shows the unknown string.
        textView.text = if (questPlay.state != QuestPlay.QuestState.FINISHED)
            BaseTreespotApplication.getString(R.string.unknown)
        else
            (questPlay.timeEnd - questPlay.timeStart).toString(Second.colonFormatter)
    }

    open fun handleSolvedTasks(textView: TextView, quest: Quest, playGames: List<QuestPlayGame>) {
        // Null games or null task lists count as zero; e.g. games with 3 and 2 tasks and play
        // games with tasksSolved 1 and 2 give "3/5".
        var allTasks = 0
        quest.games?.forEach {
            allTasks += it.tasks?.size ?: 0
        }
        var solvedTasks = 0
        playGames.forEach {
            solvedTasks += it.tasksSolved
        }
        textView.text = "$solvedTasks/$allTasks"
    }

    open fun handleUsedHints(textView: TextView, playGames: List<QuestPlayGame>) {
        var hints = 0
        playGames.forEach {
            // Each play game adds the ordinal of its helpUsed value, so the count depends on the
            // order in which that enum declares its constants.
            hints += it.helpUsed.ordinal
        }
        textView.text = hints.toString()
    }

    open fun handlePoints(textView: TextView, quest: Quest, playGames: List<QuestPlayGame>) {
        // Maximum score: every game's own score plus the scores of all its tasks
        val totalPoint = (quest.games?.sumOf { it.score } ?: 0) + (quest.games?.flatMap {
            it.tasks ?: emptyList()
        }?.sumOf { it.score } ?: 0)
        // Only scoreGame is summed; e.g. games scored 10 and 5, where the first has tasks scored 2
        // and 3, give a maximum of 20, so scoreGame values 7 and 5 show "12/20".
        val points = playGames.sumOf { it.scoreGame }
        textView.text = "$points/$totalPoint"
    }
}
