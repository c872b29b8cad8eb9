/*
 * Reads a quest_play row into a QuestPlay, storing the start and end times as Second and the
 * synchronized flag as a boolean. convertSingle handles a lookup of a single row. An empty cursor
 * yields a fresh play built from the quest field when one is set, and otherwise a play with id 0.
 * The cursor is closed on both paths. The file also defines the HAS_QUEST_PLAY_GAME column name
 * used by QuestGameConverter.
 */
package pl.norririo.framework.treespot_quest_framework.converter

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.core_database.extensions.removeIfAlias
import pl.norririo.framework.core_database.extensions.removeTableName
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.units_library.time.Second

internal const val HAS_QUEST_PLAY_GAME = "has_quest_play_game"

class QuestPlayConverter : ConverterImpl<QuestPlay>() {

    /**
     * Set this before convertSingle, so that an empty result can still produce a play for this
     * quest.
     */
    var quest : Quest? = null

    override fun getColumns(): MutableList<String> {
        return mutableListOf(
            "quest_play.quest_id",
            "quest_play.time_start",
            "quest_play.time_end",
            "quest_play.password",
            "quest_play.diplom",
            "quest_play.synchronized",
            "quest_play.score"
        )
    }

    override fun convert(cursor: Cursor, entity: QuestPlay): Int {
        var index = 0
        executeIfIndexValid(index++) { entity.questId = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.timeStart = Second(cursor.getLong(it)) }
        executeIfIndexValid(index++) { entity.timeEnd = Second(cursor.getLong(it)) }
        executeIfIndexValid(index++) { entity.password = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.diploma = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.synchronized = cursor.getInt(it) != 0 }
        executeIfIndexValid(index++) { entity.score = cursor.getInt(it) }

        return index
    }

    override fun createInstance(id: Int): QuestPlay {
        return QuestPlay(id)
    }

    override fun convertSingle(cursor: Cursor): QuestPlay {
        if (cursor.count == 0) {
            cursor.close()
            return quest?.let { QuestPlay.create(it) } ?: createInstance(0)
        }

        // Indexes are recomputed for this cursor from the column names after removeTableName and
        // removeIfAlias, before convert reads them.
        indexes = columns.map { it.removeTableName().removeIfAlias() }.let { prepareIndexes(cursor,it) }
        // Only the first row is read, even if the cursor holds more.
        cursor.moveToNext()
        // When no id column is found (index -1), the instance is created with id -1.
        val id = getIdIndex(cursor).takeIf { it!=-1 }?.let { cursor.getInt(it) } ?: -1

        val instance = createInstance(id)
        convert(cursor, instance)

        cursor.close()
        return instance
    }
}
