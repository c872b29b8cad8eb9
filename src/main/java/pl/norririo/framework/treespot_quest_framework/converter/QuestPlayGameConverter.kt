/*
 * Maps one database cursor row onto a QuestPlayGame entity. getColumns lists the quest_play_game
 * columns to select, and createInstance builds an empty entity for an id. convert then fills that
 * entity using the base class's indexes array, whose slots are read in the same order as the
 * column list. A slot of -1 is skipped, so that field keeps whatever value it already had, and
 * convert returns how many columns it handled.
 */
package pl.norririo.framework.treespot_quest_framework.converter

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getBoolean
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.library.units_library.time.Second

class QuestPlayGameConverter : ConverterImpl<QuestPlayGame>() {
    /**
     * The order here is a contract: convert reads indexes[0] through indexes[12] in this exact
     * sequence, so inserting or reordering a column means shifting every later index and the
     * returned count.
     */
    override fun getColumns(): MutableList<String> {
        return mutableListOf(
            "quest_play_game.quest_game_id",
            "quest_play_game.quest_play_id",
            "quest_play_game.quest_id",
            "quest_play_game.time_start",
            "quest_play_game.time_end",
            "quest_play_game.tasks_skipped",
            "quest_play_game.score_tasks",
            "quest_play_game.score_bonus",
            "quest_play_game.task_completion",
            "quest_play_game.marker_shown",
            "quest_play_game.tasks_solved",
            "quest_play_game.score_game",
            "quest_play_game.game_discovered"
        )
    }

    override fun createInstance(id: Int): QuestPlayGame {
        return QuestPlayGame(id)
    }

    override fun convert(cursor: Cursor, entity: QuestPlayGame): Int {
        with(cursor) {

            val questGameIndex = indexes[0]
            if (questGameIndex != -1) {
                entity.questGameId = getInt(questGameIndex)
            }

            val questPlayIndex = indexes[1]
            if (questPlayIndex != -1) {
                entity.questPlayId = getInt(questPlayIndex)
            }

            val questIdIndex = indexes[2]
            if (questIdIndex != -1) {
                entity.questId = getInt(questIdIndex)
            }

            val timeStartIndex = indexes[3]
            if (timeStartIndex != -1) {
                // Start and end times are read as longs and wrapped in the Second unit type.
                entity.timeStart = Second(getLong(timeStartIndex))
            }

            val timeEndIndex = indexes[4]
            if (timeEndIndex != -1) {
                entity.timeEnd = Second(getLong(timeEndIndex))
            }

            val tasksSkippedIndex = indexes[5]
            if (tasksSkippedIndex != -1) {
                entity.taskSkipped = getInt(tasksSkippedIndex)
            }

            val scoreTaskIndex = indexes[6]
            if (scoreTaskIndex != -1) {
                entity.scoreTasks = getInt(scoreTaskIndex)
            }

            val scoreBonusIndex = indexes[7]
            if (scoreBonusIndex != -1) {
                entity.scoreBonus = getInt(scoreBonusIndex)
            }

            val taskCompletionIndex = indexes[8]
            if (taskCompletionIndex != -1) {
                entity.taskCompletion = getString(taskCompletionIndex)
            }

            val helpUsedIndex = indexes[9]
            if (helpUsedIndex != -1) {
                // The marker_shown column feeds helpUsed: 0, 1 and 2 map to NO_HELP, SHOW_MARKER
                // and MOVE_TO_GAME, and any other number, such as 7 or -1, falls back to NO_HELP.
                entity.helpUsed = when (getInt(helpUsedIndex)) {
                    0 -> QuestPlayGame.HelpUsed.NO_HELP
                    1 -> QuestPlayGame.HelpUsed.SHOW_MARKER
                    2 -> QuestPlayGame.HelpUsed.MOVE_TO_GAME
                    else -> QuestPlayGame.HelpUsed.NO_HELP
                }
            }

            val tasksSolvedIndex = indexes[10]
            if (tasksSolvedIndex != -1) {
                entity.tasksSolved = getInt(tasksSolvedIndex)
            }

            val scoreGameIndex = indexes[11]
            if (scoreGameIndex != -1) {
                entity.scoreGame = getInt(scoreGameIndex)
            }

            val gameDiscoveredIndex = indexes[12]
            if (gameDiscoveredIndex != -1) {
                entity.gameDiscovered = getBoolean(gameDiscoveredIndex)
            }
        }
        // Returns 13, the size of the getColumns list, as the number of columns this converter
        // handled.
        return 13
    }
}
