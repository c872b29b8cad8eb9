/*
 * Background task for a full quest media refresh. It loads all quest tasks and passes them to
 * downloadQuestMedia without onlyTheseTasks, so files matching no task are removed. When the
 * preference restricts syncing to Wi-Fi and the device is not on Wi-Fi, it returns without
 * downloading or reporting anything.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.android_utils_library.isConnectedViaWiFi

class DownloadQuestMediaTask : BackgroundTask(QuestTaskConstants.UPDATE_QUEST_MEDIA_TASK, false, false, false, true), KoinComponent {

    /**
     * Koin resolves this lazily on first access, so a SynchronizationPreferences binding must be
     * registered before doExecute runs.
     */
    private val synchronizationPreferences: SynchronizationPreferences by inject()

    override fun doExecute(
        receiver: (TaskState) -> Unit,
        errorReceiver: (TaskServiceState.ERROR) -> Unit
    ) {
        when {
            synchronizationPreferences.synchronizeOverWifiOnly() -> {
                if (BaseTreespotApplication.application.isConnectedViaWiFi())
                    DownloadQuestMediaProvider.downloadQuestMedia(receiver, DownloadQuestMediaProvider.prepareQuestTasks())
            }
            else -> DownloadQuestMediaProvider.downloadQuestMedia(receiver, DownloadQuestMediaProvider.prepareQuestTasks())
        }
    }
}
