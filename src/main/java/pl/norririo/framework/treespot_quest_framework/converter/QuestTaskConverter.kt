/*
 * Turns a cursor row into a QuestTask, reading the base task columns from quest_task and its text
 * from quest_task_translation, so the query behind the cursor has to join the translation table.
 * The flow mirrors the other converters: getColumns fixes the column order, createInstance makes a
 * blank task for the id, and convert copies each column whose index is not -1. The class is open
 * so QuizTaskConverter can adjust the result after this mapping.
 */
package pl.norririo.framework.treespot_quest_framework.converter

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getDate
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskTypeConverter

open class QuestTaskConverter : ConverterImpl<QuestTask>() {
    override fun getColumns(): MutableList<String> {
        return mutableListOf(
            "quest_task.quest_game_id",
            "quest_task_translation.text",
            "quest_task.sequence",
            "quest_task.type",
            "quest_task.attachment",
            "quest_task.data",
            "quest_task.score",
            "quest_task.required",
            "quest_task.date_add",
            "quest_task.date_modify"
        )
    }

    override fun createInstance(id: Int): QuestTask {
        return QuestTask(id)
    }

    override fun convert(cursor: Cursor, entity: QuestTask): Int {
        with(cursor) {

            val questGameIdIndex = indexes[0]
            if (questGameIdIndex != -1) {
                entity.questGameId = getInt(questGameIdIndex)
            }

            val textIndex = indexes[1]
            if (textIndex != -1) {
                entity.text = getNullableString(textIndex)
            }

            val sequenceIndex = indexes[2]
            if (sequenceIndex != -1) {
                entity.sequence = getInt(sequenceIndex)
            }

            val typeIndex = indexes[3]
            if (typeIndex != -1) {
                // The type column holds an integer that QuestTaskTypeConverter.getQuestTypeByIndex
                // turns into the task type.
                entity.type = QuestTaskTypeConverter.getQuestTypeByIndex(getInt(typeIndex))
            }

            val attachmentIndex = indexes[4]
            if (attachmentIndex != -1) {
                entity.attachment = getNullableString(attachmentIndex)
            }

            val dataIndex = indexes[5]
            if (dataIndex != -1) {
                entity.data = getNullableString(dataIndex)
            }

            val scoreIndex = indexes[6]
            if (scoreIndex != -1) {
                entity.score = getInt(scoreIndex)
            }

            val requiredIndex = indexes[7]
            if (requiredIndex != -1) {
                // Any nonzero value counts as required, so 1 or 5 give true and only 0 gives
                // false.
                entity.required = cursor.getInt(requiredIndex) != 0
            }

            val dateAddIndex = indexes[8]
            if (dateAddIndex != -1) {
                entity.dateAdd = getDate(dateAddIndex)
            }

            val dateModifyIndex = indexes[9]
            if (dateModifyIndex != -1) {
                entity.dateModify = getDate(dateModifyIndex)
            }
        }
        // Ten is the length of getColumns, and QuizTaskConverter passes this count through
        // unchanged.
        return 10
    }
}
