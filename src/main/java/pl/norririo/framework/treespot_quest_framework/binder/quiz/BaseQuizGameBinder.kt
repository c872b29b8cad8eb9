/*
 * Shows quiz progress: a "task X of Y" label, a score label and an action button whose style
 * follows the result of the current task. bindGame derives the counter and the score from a
 * QuestGame. bindActionButton is called separately with a TaskResult. Strings come from the passed
 * context, while colors are resolved against the application-wide context. All three views are
 * optional and are found once when the binder is built.
 */
package pl.norririo.framework.treespot_quest_framework.binder.quiz

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame

open class BaseQuizGameBinder(itemView: View, val context: Context) {
    val gameCountTextView: TextView? = itemView.findViewById(R.id.task_count)
    val gameScoreTextView: TextView? = itemView.findViewById(R.id.score)
    val gameActionTextView: TextView? = itemView.findViewById(R.id.action_button)

    fun bindGameCount(currentTask: Int, totalTasks: Int) {
        // currentTask is a zero-based index and is shifted by one for display, so index 0 of 5
        // tasks is passed as 1 and 5 into the task_out_of string.
        gameCountTextView?.text = context.getString(R.string.task_out_of, currentTask + 1, totalTasks)
    }

    fun bindGameScore(score: Int, totalScore: Int) {
        gameScoreTextView?.text = context.getString(R.string.msg_score, score, totalScore)
    }

    fun bindGame(questGame: QuestGame) {
        // A game whose task list is null is shown as having 0 tasks.
        bindGameCount(questGame.currentTaskIndex, questGame.tasks?.size ?: 0)
        // The score and the maximum score are shown as they are, with no percentage worked out
        // here.
        bindGameScore(questGame.tasksScore, questGame.maxTasksScore)
    }

    fun bindActionButton(taskResult: TaskResult) {
        when(taskResult) {
            // In the NORMAL state, before an answer, the button has a white background and
            // accent-colored text and offers skipping.
            TaskResult.NORMAL -> {
                gameActionTextView?.setBackgroundColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.white))
                gameActionTextView?.setTextColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.colorAccent))
                gameActionTextView?.text = context.getString(R.string.skip)
            }
            // After an answer, SUCCESS and FAIL get the same inverted style, an accent background
            // with white text and the next1 label, so the button looks the same whether the answer
            // was right or wrong.
            TaskResult.SUCCESS -> {
                gameActionTextView?.setBackgroundColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.colorAccent))
                gameActionTextView?.setTextColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.white))
                gameActionTextView?.text = context.getString(R.string.next1)
            }
            TaskResult.FAIL -> {
                gameActionTextView?.setBackgroundColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.colorAccent))
                gameActionTextView?.setTextColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.white))
                gameActionTextView?.text = context.getString(R.string.next1)
            }
            // SKIPPED changes nothing, so the button keeps whatever background, text color and
            // label the last call set.
            TaskResult.SKIPPED -> {}
        }

    }
}
