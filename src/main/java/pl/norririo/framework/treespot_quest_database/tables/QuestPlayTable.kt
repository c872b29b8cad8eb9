/*
 * Names the quest_play table and its columns as table-qualified string constants.
 */
package pl.norririo.framework.treespot_quest_database.tables

interface QuestPlayTable {
    companion object {
        const val TABLE_NAME = "quest_play"
    }

    interface Columns {
        companion object {
            const val ID = "$TABLE_NAME.id"
            const val QUEST_ID = "$TABLE_NAME.quest_id"
            const val SCORE = "$TABLE_NAME.score"
            /**
             * The stored column name is "diplom", so queries use that text rather than the
             * constant's name.
             */
            const val DIPLOMA = "$TABLE_NAME.diplom"
            const val PASSWORD = "$TABLE_NAME.password"
            const val TIME_START = "$TABLE_NAME.time_start"
            const val TIME_END = "$TABLE_NAME.time_end"
            const val SYNCHRONIZED = "$TABLE_NAME.synchronized"
        }
    }
}
