/*
 * Checks that the media file of each quest task whose type requires multimedia exists in the quest
 * file provider. It returns false if any of those files is missing. Tasks without that requirement
 * are never checked, so an empty list, or one with only such tasks, validates as true.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

class QuestMediaValidator {


    fun validate(tasks: List<QuestTask>): Boolean {
        val fileProvider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST)
        // Keeps only tasks whose type has requireMultimedia set, and works on a new list so the
        // input is left untouched.
        val collection =
            tasks.filterTo(ArrayList()) { requireMedia(it.type) }
        // Every task is checked, even after a missing file has been found.
        var valid = true
        collection.forEach {
            if (!fileProvider.exists(AbstractQuestSettings.getTaskMediaFile(it))) {
                // One missing file is enough to make the result false, and nothing sets it back to
                // true.
                valid = false
            }
        }
        return valid
    }

    private fun requireMedia(type: QuestTaskType) =
        type.requireMultimedia
}
