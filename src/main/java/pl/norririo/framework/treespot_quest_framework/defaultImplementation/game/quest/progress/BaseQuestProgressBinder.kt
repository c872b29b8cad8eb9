/*
 * Shows quest progress as a percentage on a SeekBar and a text label, either of which may be
 * absent from the item view. bind drives both from one calculation, and subclasses may override
 * each half.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.progress

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import pl.norririo.framework.treespot_quest_framework.R

open class BaseQuestProgressBinder(itemView: View, val context: Context) {

    private val progress = itemView.findViewById<SeekBar?>(R.id.progress)
    private val progressText = itemView.findViewById<TextView?>(R.id.progress_text)

    fun bind(activeGame: Int, totalGames: Int) {
        bindProgress(activeGame, totalGames)
        bindProgressText(activeGame, totalGames)
    }

    /**
     * A zero percentage is drawn as 1 on the bar, while the text still reads 0%.
     */
    protected open fun bindProgress(activeGame: Int, totalGames: Int) {
        // The bar only displays progress, so touches are consumed
        progress?.setOnTouchListener { _, _ -> true }
        progress?.progress = if (
            calculateProgress(activeGame, totalGames) == 0
        ) 1 else calculateProgress(activeGame, totalGames)
    }

    protected open fun bindProgressText(activeGame: Int, totalGames: Int) {
        progressText?.text = "${calculateProgress(activeGame, totalGames)}%"
    }

    /**
     * Truncating percentage: 1 of 3 gives 33, and a zero total gives 0 rather than dividing by
     * zero.
     */
    private fun calculateProgress(activeGame: Int, totalGames: Int): Int {
        return if (totalGames == 0) 0 else (activeGame / totalGames.toFloat() * 100).toInt()
    }
}
