/*
 * Reads a quiz task like any QuestTask, then raises a stored score of 0 to 1 so a quiz task with
 * no score is worth one point, while returning the parent's column count.
 */
package pl.norririo.framework.treespot_quest_framework.converter

import android.database.Cursor
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask

class QuizTaskConverter : QuestTaskConverter() {
    override fun convert(cursor: Cursor, entity: QuestTask): Int {
        val count = super.convert(cursor, entity)
        if (entity.score == 0) {
            entity.score = 1
        }
        return count
    }
}
