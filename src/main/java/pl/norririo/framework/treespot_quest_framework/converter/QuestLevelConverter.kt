/*
 * Maps a quest_level row joined with its translation onto a QuestLevel. It reads the id, the
 * minimum value and the name by position, in the order getColumns lists them.
 */
package pl.norririo.framework.treespot_quest_framework.converter

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel

internal class QuestLevelConverter : ConverterImpl<QuestLevel>() {
    override fun getColumns(): MutableList<String> {
        return mutableListOf(
            "quest_level.id",
            "quest_level.min_value",
            "quest_level_translation.name"
        )
    }

    override fun convert(cursor: Cursor, entity: QuestLevel): Int {
        var index = 0
        // When this index is valid, quest_level.id overwrites the id that was passed to
        // createInstance.
        executeIfIndexValid(index++) { entity.id = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.minValue = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.name = cursor.getNullableString(it) }
        return index
    }

    override fun createInstance(id: Int): QuestLevel {
        return QuestLevel(id)
    }

}
