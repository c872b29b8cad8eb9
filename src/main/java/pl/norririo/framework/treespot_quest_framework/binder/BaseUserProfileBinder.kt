/*
 * Adds profile statistics to the user info binder: position, finished games, solved tasks, total
 * time, used hints, points and discovered passwords. Each statistic has its own view, found by id
 * in the same item view, and each may be null. Each bind method writes only when its view exists,
 * so callers can call any subset in any order. Plain counts are shown with toString, and the time
 * is shown through a seconds formatter.
 */
package pl.norririo.framework.treespot_quest_framework.binder

import android.content.Context
import android.view.View
import android.widget.TextView
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.library.units_library.time.Second

open class BaseUserProfileBinder(
    itemView: View,
    context: Context
) : BaseUserInfoBinder(itemView, context) {

    protected open val finishedGamesTextView: TextView? = itemView.findViewById(R.id.finished_games)
    protected open val solvedTasksTextView: TextView? = itemView.findViewById(R.id.solved_tasks)
    protected open val totalTimeTextView: TextView? = itemView.findViewById(R.id.total_time)
    protected open val usedHintsTextView: TextView? = itemView.findViewById(R.id.used_hints)
    protected open val pointsTextView: TextView? = itemView.findViewById(R.id.points)
    protected open val discoveredPasswordsTextView: TextView? = itemView.findViewById(R.id.discovered_passwords)
    protected open val userPositionTextView: TextView? = itemView.findViewById(R.id.user_position)


    /**
     * The position arrives as ready-made text and is shown unchanged.
     */
    fun bindUserPosition(userPosition: String) {
        userPositionTextView?.text = userPosition
    }

    fun bindFinishedGames(finishedGames: Int) {
        // A count is shown as its plain decimal digits with no grouping, so for example 1234
        // becomes "1234".
        finishedGamesTextView?.text = finishedGames.toString()
    }

    fun bindSolvedTasks(solvedTasks: Int) {
        solvedTasksTextView?.text = solvedTasks.toString()
    }

    fun bindTotalTime(totalTimeSeconds: Long) {
        // The raw seconds are wrapped in Second and rendered with its colon formatter, so this
        // binder does no time arithmetic of its own.
        totalTimeTextView?.text = Second(totalTimeSeconds).toString(Second.colonFormatter)
    }

    fun bindUsedHints(usedHints: Int) {
        usedHintsTextView?.text = usedHints.toString()
    }

    fun bindPoints(points: Int) {
        pointsTextView?.text = points.toString()
    }

    /**
     * This is the only open bind method in the class, so subclasses can override how discovered
     * passwords are shown.
     */
    open fun bindDiscoveredPasswords(discoveredPasswords: Int) {
        discoveredPasswordsTextView?.text = discoveredPasswords.toString()
    }
}
