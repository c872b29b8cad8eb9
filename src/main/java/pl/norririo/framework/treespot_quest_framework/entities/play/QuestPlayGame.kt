package pl.norririo.framework.treespot_quest_framework.entities.play

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.android.parcel.Parcelize
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.library.baseEntity.Entity
import pl.norririo.library.units_library.time.Second
import pl.norririo.library.units_library.time.toSecond

/**
 * The user's play of one quest game (a row of quest_play_game): when it started and ended, the
 * help used to find it and what the tasks gave. taskCompletion holds the tasks' completion maps as
 * JSON.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class QuestPlayGame(
    override var id: Int = 0,
    var questGameId: Int = 0,
    var questPlayId: Int = 0,
    var questId: Int = 0,
    var timeStart: Second = Second(0L),
    var timeEnd: Second = Second(0L),
    var taskSkipped: Int = 0,
    var tasksSolved: Int = 0,
    var scoreTasks: Int = 0,
    var scoreBonus: Int = 0,
    var scoreGame: Int = 0,
    var taskCompletion: String = "",
    var helpUsed: HelpUsed = HelpUsed.NO_HELP,
    var gameDiscovered: Boolean = false
) : Entity(id), Parcelable {

    /**
     * Takes the finished game's results: the end time, solved and skipped counts, the score of the
     * solved tasks, and the game score, which adds the game's own score to them.
     */
    fun prepareForSave(questGame: QuestGame) {
        timeEnd = System.currentTimeMillis().toSecond()
        tasksSolved = questGame.getTasksSolved()
        taskSkipped = questGame.getTasksSkipped()
        scoreTasks = maxOf(questGame.tasksScore, 0)
        scoreBonus = questGame.score
        scoreGame = scoreTasks + scoreBonus
        taskCompletion = Gson().toJson(questGame.getTaskCompletion())
    }

    /**
     * The tasks' completion as saved by prepareForSave; null when none was saved.
     */
    fun loadTaskCompletion(): List<TaskCompletion>? = try {
        Gson().fromJson(taskCompletion, Array<TaskCompletion>::class.java)?.toList()
    } catch (e: JsonParseException) {
        null
    }

    /**
     * One task's entry of taskCompletion, under the keys of QuestTask.getCompletion.
     */
    class TaskCompletion(
        val taskId: Int,
        val skipped: Boolean,
        val isSolved: Boolean,
        val answers: List<String>
    )

    /**
     * The help used to find the game, stored in marker_shown as its ordinal: none, the game's
     * marker shown, or the game run without reaching it.
     */
    enum class HelpUsed {
        NO_HELP, SHOW_MARKER, MOVE_TO_GAME
    }

    companion object {
        /**
         * A quiz game is played on its own, outside any quest play, from now.
         */
        fun createForQuiz(questGame: QuestGame): QuestPlayGame = QuestPlayGame(
            questGameId = questGame.id,
            timeStart = System.currentTimeMillis().toSecond()
        )
    }
}
