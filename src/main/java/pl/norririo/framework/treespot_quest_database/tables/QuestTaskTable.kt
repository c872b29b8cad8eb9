/*
 * Names the quest_task table, its columns and its quest_task_translation table as table-qualified
 * compile-time string constants for building queries.
 */
package pl.norririo.framework.treespot_quest_database.tables

interface QuestTaskTable {
    companion object {
        const val TABLE_NAME = "quest_task"
    }

    interface Columns {
        companion object {
            /**
             * Each value here is "quest_task." followed by the column name; for example, DATA is
             * "quest_task.data".
             */
            const val ID = "$TABLE_NAME.id"
            const val QUEST_GAME_ID = "$TABLE_NAME.quest_game_id"
            const val SEQUENCE = "$TABLE_NAME.sequence"
            const val TYPE = "$TABLE_NAME.type"
            const val DATA = "$TABLE_NAME.data"
            const val REQUIRED = "$TABLE_NAME.required"
            const val ATTACHMENT = "$TABLE_NAME.attachment"
            const val SCORE = "$TABLE_NAME.score"
            const val DATE_ADD = "$TABLE_NAME.date_add"
            const val DATE_MODIFY = "$TABLE_NAME.date_modify"
        }
    }

    interface Translation {
        companion object {
            /**
             * This TABLE_NAME shadows the outer one, so QUEST_TASK_ID, LANG and TEXT carry the
             * "quest_task_translation." prefix.
             */
            const val TABLE_NAME = "quest_task_translation"
            const val QUEST_TASK_ID = "$TABLE_NAME.quest_task_id"
            const val LANG = "$TABLE_NAME.lang"
            const val TEXT = "$TABLE_NAME.text"
        }
    }
}
