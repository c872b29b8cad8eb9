/*
 * Holds the names of the quest_game table, its columns and its translation table as compile-time
 * string constants. Each column is written as "table.column" so it can be used unambiguously in
 * queries that join several tables.
 */
package pl.norririo.framework.treespot_quest_database.tables

interface QuestGameTable {
    companion object {
        /**
         * Every Columns value is built from this name by a string template, so renaming it renames
         * all of them at once.
         */
        const val TABLE_NAME = "quest_game"
    }

    interface Columns {
        companion object {
            const val ID = "$TABLE_NAME.id"
            const val QUEST_ID = "$TABLE_NAME.quest_id"
            const val SEQUENCE = "$TABLE_NAME.sequence"
            const val PHOTO = "$TABLE_NAME.photo"
            const val LATITUDE = "$TABLE_NAME.latitude"
            const val LONGITUDE = "$TABLE_NAME.longitude"
            const val SCORE = "$TABLE_NAME.score"
            const val TIME_LIMIT = "$TABLE_NAME.time_limit"
            const val DISPLAY_MARKER = "$TABLE_NAME.display_marker"
            const val RADIUS = "$TABLE_NAME.radius"
            const val AREA = "$TABLE_NAME.area"
            const val BONUS = "$TABLE_NAME.bonus"
            const val DATE_ADD = "$TABLE_NAME.date_add"
            const val DATE_MODIFY = "$TABLE_NAME.date_modify"
        }
    }

    interface AddidionalColumns {
        companion object {
            /**
             * Unlike the Columns entries, this name has no table prefix.
             */
            const val HAS_QUEST_PLAY_GAME = "has_quest_play_game"
        }
    }

    interface Translation {
        companion object {
            /**
             * This TABLE_NAME shadows the outer one inside this companion, so the entries below
             * expand to, for example, "quest_game_translation.quest_game_id".
             */
            const val TABLE_NAME = "quest_game_translation"
            const val QUEST_GAME_ID = "$TABLE_NAME.quest_game_id"
            const val LANG = "$TABLE_NAME.lang"
            const val NAME = "$TABLE_NAME.name"
            const val DESCRIPTION = "$TABLE_NAME.description"
        }
    }
}
