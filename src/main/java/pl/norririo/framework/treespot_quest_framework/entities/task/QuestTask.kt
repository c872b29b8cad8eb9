/*
 * Holds one quest task's content, scoring and progress flags as a parcelable entity. The solved,
 * skipped and answers fields record progress, reset clears two of them, and getCompletion reports
 * them.
 */
package pl.norririo.framework.treespot_quest_framework.entities.task

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.library.baseEntity.Entity
import java.io.Serializable
import java.util.Date

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestTask(
    override var id: Int,
    var questGameId: Int = 0,
    var text: String = "",
    var sequence: Int = 0,
    var type: QuestTaskType = QuestTaskType.Text,
    var attachment: String = "",
    var data: String = "",
    var score: Int = 0,
    var required: Boolean = false,
    var dateAdd: Date? = null,
    var dateModify: Date? = null,
    var skipped: Boolean = false,
    var solved: Boolean = false,
    var answers: Array<String> = emptyArray()
) : Entity(id = id), Parcelable {

    /**
     * Declared in the body, so parceling skips it and it returns to NORMAL after unparceling;
     * equals, hashCode and copy also ignore it.
     */
    @IgnoredOnParcel
    var taskResult: TaskResult = TaskResult.NORMAL

    /**
     * Answers and taskResult are left unchanged.
     */
    fun reset() {
        solved = false
        skipped = false
    }

    /**
     * Note the "isSolved" key for solved; each value, including the String array, is Serializable.
     */
    fun getCompletion(): Map<String, Serializable> {
        return mapOf(
            "taskId" to id,
            "skipped" to skipped,
            "isSolved" to solved,
            "answers" to answers
        )
    }
}
