/*
 * Reports offline storage for quest multimedia: the bytes in the quest file provider's folder, how
 * many multimedia tasks already have their file there, and how many such tasks exist. Both counts
 * start from the task list of DownloadQuestMediaProvider, filtered to multimedia types.
 */
package pl.norririo.framework.treespot_quest_framework.settings.offlineDataProviders

import java.io.File
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.DownloadQuestMediaProvider
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType
import pl.norririo.framework.treespot_quest_framework.file.QuestFileManager

class QuestMultimediaDataProvider : OfflineDataProvider {
    override val offlineDataType: OfflineDataType = OfflineDataType.QUEST_MULTIMEDIA

    private val provider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST)
    /**
     * The path is read once, when the provider is created.
     */
    private val questPath: String = provider.path

    override suspend fun loadSizeInMB(): Float? {
        // Sums only the direct entries of the folder, with no recursion; a missing or unreadable
        // folder gives 0, and three files of 1048576 bytes give 3.0.
        return (File(questPath).listFiles()?.sumOf { it.length() } ?: 0L).toFloat().div(1024f * 1024f)
    }

    override suspend fun loadCachedFilesSize(): Int? {
        val fileManager = QuestFileManager()
        return DownloadQuestMediaProvider.prepareQuestTasks()
            .filter { it.type is QuestTaskType.HasMultimediaTaskType }
            .count {
                val media = DownloadQuestMediaProvider.prepareQuestMediaFileName(it)
                // A task counts as cached only when the provider holds a file under the name built
                // from its media pair and dateModify; a miss is printed and counted as false.
                val fileName = fileManager.createFileName(media.first, media.second, it.dateModify)
                if (provider.exists(fileName)) true
                else {
                    println("Offline data not ex: $fileName")
                    false
                }
            }
    }

    override suspend fun loadTotalFilesSize(): Int? {
        return DownloadQuestMediaProvider.prepareQuestTasks()
            .filter { it.type is QuestTaskType.HasMultimediaTaskType }
            .size
    }
}
