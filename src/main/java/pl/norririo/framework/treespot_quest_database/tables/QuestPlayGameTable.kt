/*
 * Names the quest_play_game table and its columns as compile-time constants of the form
 * "quest_play_game.column", ready for SQL that joins it with other tables.
 */
package pl.norririo.framework.treespot_quest_database.tables

interface QuestPlayGameTable {
    companion object {
        const val TABLE_NAME = "quest_play_game"
    }

    interface Columns {
        companion object {
            /**
             * Every entry below is built from TABLE_NAME by a string template. Because each is
             * const, its value is inlined into callers, which must be recompiled if it changes.
             */
            const val ID = "$TABLE_NAME.id"
            const val QUEST_PLAY_ID = "$TABLE_NAME.quest_play_id"
            const val QUEST_GAME_ID = "$TABLE_NAME.quest_game_id"
            const val QUEST_ID = "$TABLE_NAME.quest_id"
            const val SCORE_GAME = "$TABLE_NAME.score_game"
            const val SCORE_BONUS = "$TABLE_NAME.score_bonus"
            const val SCORE_TASKS = "$TABLE_NAME.score_tasks"
            const val TIME_START = "$TABLE_NAME.time_start"
            const val TIME_END = "$TABLE_NAME.time_end"
            const val TASK_COMPLETION = "$TABLE_NAME.task_completion"
            const val GAME_DISCOVERED = "$TABLE_NAME.game_discovered"
            const val TASKS_SKIPPED = "$TABLE_NAME.tasks_skipped"
            const val TASKS_SOLVED = "$TABLE_NAME.tasks_solved"
            const val MARKER_SHOWN = "$TABLE_NAME.marker_shown"
        }
    }
}
