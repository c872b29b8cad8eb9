/*
 * A long-running offline task that fetches sound files. AudioDataProvider supplies the sounds and
 * their file names. The audio FileProvider decides which ones are absent. Each absent sound is
 * fetched through an online FileLoader and saved under that same name. OfflineDataTask supplies
 * the Wi-Fi check and the per-item progress loop.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.AudioDataProvider
import pl.norririo.library.file_manager_library.FileLoader

/**
 * Downloads into the audio folder the sounds that AudioDataProvider counts and that are not there
 * yet, from the server's media/get/<multimedia id>. A sound that can't be downloaded is skipped.
 */
class DownloadAudioTask : OfflineDataTask(TreespotTaskConstants.DOWNLOAD_AUDIO_TASK) {

    override fun download(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        val application = BaseTreespotApplication.application
        val provider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.AUDIO)
        // Filtering before the loop makes progress count only the sounds still to fetch; when
        // every file is present the list is empty, no request is made and no progress is reported.
        val missing = AudioDataProvider.loadSounds().filter { !provider.exists(AudioDataProvider.fileName(it.id)) }
        // baseUrl is joined with no separator, so it has to end with a slash; for example, sound
        // id 7 is requested at baseUrl + "media/get/7".
        val baseUrl = TreespotDatabaseManager.baseUrl
        val loader = FileLoader.OnlineLoader(application)
        // A null from load skips the save, so the file stays absent and a later run tries it
        // again.
        forEachWithProgress(missing, TaskState(application.getString(R.string.downloading_audio)), receiver) { sound ->
            loader.load("${baseUrl}media/get/${sound.id}")?.let { provider.save(AudioDataProvider.fileName(sound.id), it) }
        }
    }
}
