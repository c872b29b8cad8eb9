/*
 * Downloads media for quest tasks whose type carries multimedia, and removes outdated files from
 * the quest file directory. downloadQuestMedia lists the directory once and downloads a file for
 * each multimedia task that QuestFileManager does not report as up to date. Each file is saved
 * under a name built from the task id, extension and modify date. Progress goes to the receiver
 * during the loop; afterwards the directory is listed again and files not among the expected names
 * are deleted.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileExtension
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestTaskSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType
import pl.norririo.framework.treespot_quest_framework.file.QuestFileManager
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.file_manager_library.FileLoader
import java.io.File

object DownloadQuestMediaProvider {

    /**
     * Loads every quest task with only type and modify date, for a refresh that spans all quests.
     */
    fun prepareQuestTasks(): List<QuestTask> {
        val questTaskConverter = QuestTaskConverter()
        val questTaskRepository = QuestTaskRepository(questTaskConverter)
        val questTaskSql = QuestTaskSqlBuilder().withType().withDateModify().buildSql()
        return questTaskRepository.simpleGetAndConvertItems(questTaskSql)
    }

    /**
     * Audio tasks use the quest game audio URL, and every other type uses the task media URL; both
     * are keyed by the task id.
     */
    private fun prepareMediaUrl(questTask: QuestTask): String = when (questTask.type) {
        QuestTaskType.Audio -> UrlProvider.getQuestGameAudioUrl(questTask.id)
        else -> UrlProvider.getQuestTaskMediaUrl(questTask.id)
    }

    fun prepareQuestMediaFileName(questTask: QuestTask): Pair<Int, FileExtension> {
        // The cast throws for a type that is not HasMultimediaTaskType, so callers must check the
        // type first, as downloadQuestMedia does.
        val fileExtension = (questTask.type as QuestTaskType.HasMultimediaTaskType).fileExtension
        return questTask.id to fileExtension
    }

    /**
     * With onlyTheseTasks, the cleanup deletes only old files of the tasks passed in.
     */
    fun downloadQuestMedia(
        receiver: (TaskState) -> Unit,
        questTasks: List<QuestTask>,
        onlyTheseTasks: Boolean = false
    ) {
        // -1 means no progress has been sent yet, which forces a report on the first task.
        var lastCalcProgress = -1
        val context = BaseTreespotApplication.application
        val fileLoader = FileLoader.OnlineLoader(context)
        val fileProvider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST)
        val questFileManager = QuestFileManager()
        // isFileUpToDate checks against this snapshot taken before any download; a null listing
        // becomes an empty list.
        val files = File(fileProvider.path).listFiles()?.toList() ?: listOf()
        questTasks.forEachIndexed { index, questTask ->
            if (questTask.type is QuestTaskType.HasMultimediaTaskType) {
                val questMediaFile = prepareQuestMediaFileName(questTask)
                val mediaUrl = prepareMediaUrl(questTask)
                if (!questFileManager.isFileUpToDate(questTask.dateModify, files, questMediaFile.first, questMediaFile.second)) {
                    // When load returns null nothing is saved, and the loop continues without
                    // reporting an error.
                    fileLoader.load(mediaUrl)?.run {
                        fileProvider.save(
                            questFileManager.createFileName(questMediaFile.first, questMediaFile.second, questTask.dateModify),
                            this
                        )
                    }
                }
            }
            val calcProgress = TaskState.calcProgress(index, questTasks.size)
            // Reports only when progress has risen at least 4 above the last sent value, so after
            // a report of 10 the next goes out at 14 or more.
            if (calcProgress - lastCalcProgress >= 4 || lastCalcProgress == -1) {
                lastCalcProgress = calcProgress
                receiver(downloadingQuestMediaTask.copy(progress = calcProgress))
            }
        }
        // Built with the same arguments as at save time, so a freshly saved or up-to-date file
        // matches one of these names.
        val newFileNames = questTasks.filter { it.type is QuestTaskType.HasMultimediaTaskType }.map {
            questFileManager.createFileName(
                prepareQuestMediaFileName(it).first,
                prepareQuestMediaFileName(it).second,
                it.dateModify
            )
        }
        // Any file whose name does not match a task passed in, including old versions with an
        // earlier modify date, is deleted; with onlyTheseTasks only those named by a task's id.
        val taskIds = questTasks.map { it.id.toString() }
        File(fileProvider.path).listFiles()?.toList()?.forEach { file ->
            val ofTaskPassedIn = file.name.substringBefore('.').substringBefore('_') in taskIds
            // The id is the name up to the first '.' and then up to the first '_'. For example,
            // with onlyTheseTasks, a file "12_a.mp3" for passed task 12 that is not expected is
            // deleted, while "30.mp3" for an unpassed task stays. Without the flag, both are
            // deleted.
            if (file.name !in newFileNames && (!onlyTheseTasks || ofTaskPassedIn)) file.delete()
        }
    }
}
