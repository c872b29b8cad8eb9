/*
 * Shared TaskState templates with localized labels. Tasks copy them with a progress value when
 * they report.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.R

/**
 * Label strings are read from resources when these top-level values are first initialized.
 */
val downloadingQuestMediaTask = TaskState(BaseTreespotApplication.getString(R.string.downloading_outdoor_games_media))
val sendingQuestsTask = TaskState(BaseTreespotApplication.getString(R.string.sending_outdoor_games))
