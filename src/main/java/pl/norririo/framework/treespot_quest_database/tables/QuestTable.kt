/*
 * Names the quest table, its columns and its quest_translation table as compile-time string
 * constants. Each column is qualified with its table so that queries joining these tables stay
 * unambiguous.
 */
package pl.norririo.framework.treespot_quest_database.tables

interface QuestTable {
    companion object {
        const val TABLE_NAME = "quest"
    }

    interface Columns {
        companion object {
            /**
             * Each value expands at compile time; for example, ID becomes "quest.id".
             */
            const val ID = "$TABLE_NAME.id"
            const val PHOTO = "$TABLE_NAME.photo"
            const val ONLINE = "$TABLE_NAME.online"
            const val BONUS = "$TABLE_NAME.bonus"
            const val DISTANCE = "$TABLE_NAME.distance"
            const val DURATION = "$TABLE_NAME.duration"
            const val LATITUDE = "$TABLE_NAME.latitude"
            const val LONGITUDE = "$TABLE_NAME.longitude"
            const val DATE_PUBLISH = "$TABLE_NAME.date_publish"
            const val DATE_FINISH = "$TABLE_NAME.date_finish"
            const val DATE_EXPIRE = "$TABLE_NAME.date_expire"
            const val DATE_MODIFY = "$TABLE_NAME.date_modify"
            const val CREATED_BY_USER_ID = "$TABLE_NAME.created_by_user_id"
        }
    }

    interface Translation {
        companion object {
            /**
             * This TABLE_NAME shadows the outer "quest" within the companion, so QUEST_ID here is
             * "quest_translation.quest_id", not "quest.quest_id".
             */
            const val TABLE_NAME = "quest_translation"
            const val QUEST_ID = "$TABLE_NAME.quest_id"
            const val LANG = "$TABLE_NAME.lang"
            const val NAME = "$TABLE_NAME.name"
            const val DESCRIPTION = "$TABLE_NAME.description"
            const val PASSWORD = "$TABLE_NAME.password"
        }
    }
}
