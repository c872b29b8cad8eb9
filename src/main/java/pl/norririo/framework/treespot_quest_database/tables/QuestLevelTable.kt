/*
 * Names the quest_level table, its columns and its translation table as table-qualified string
 * constants.
 */
package pl.norririo.framework.treespot_quest_database.tables

interface QuestLevelTable {
    companion object {
        const val TABLE_NAME = "quest_level"
    }

    interface Columns {
        companion object {
            const val ID = "$TABLE_NAME.id"
            const val MIN_VALUE = "$TABLE_NAME.min_value"
        }
    }

    interface Translation {
        companion object {
            /**
             * Shadows the outer TABLE_NAME, so QUEST_LEVEL_ID becomes
             * "quest_level_translation.quest_level_id".
             */
            const val TABLE_NAME = "quest_level_translation"
            const val QUEST_LEVEL_ID = "$TABLE_NAME.quest_level_id"
            const val LANG = "$TABLE_NAME.lang"
            const val NAME = "$TABLE_NAME.name"
        }
    }
}
