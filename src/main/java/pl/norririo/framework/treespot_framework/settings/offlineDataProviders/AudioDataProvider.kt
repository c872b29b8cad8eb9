/*
 * Reports how much of the audio guide's sound is stored offline. It gives the audio folder's byte
 * total in megabytes, how many titled sound records have their <id>.mp3 file there, and how many
 * such records exist. All three run on the IO dispatcher, since loadSounds reads the database
 * while blocking and the size check lists files.
 */
package pl.norririo.framework.treespot_framework.settings.offlineDataProviders

import java.io.File

import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.settings.offlineData.OfflineDataProvider
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository

/**
 * The items' sounds kept offline (DownloadAudioTask): the titled ones the audio guide plays, each
 * in the audio folder as <multimedia id>.mp3, the file the guide plays in place of streaming it.
 */
class AudioDataProvider : OfflineDataProvider {

    override val offlineDataType: OfflineDataType = OfflineDataType.AUDIO

    private val provider
        get() = BaseTreespotApplication.fileSettings.getFileProvider(FileType.AUDIO)

    /**
     * Sums every file the folder lists, not just the known sounds, and a folder that listFiles
     * cannot read (null) gives 0. For example, 3 files of 1,048,576 bytes each give 3.0.
     */
    override suspend fun loadSizeInMB(): Float? = withContext(DispatcherProvider.IO) {
        (File(provider.path).listFiles()?.sumOf { it.length() } ?: 0L).toFloat() / (1024f * 1024f)
    }

    override suspend fun loadCachedFilesSize(): Int? = withContext(DispatcherProvider.IO) {
        // The provider is read once, so every exists check in the count uses the same one.
        val provider = provider
        loadSounds().count { provider.exists(fileName(it.id)) }
    }

    override suspend fun loadTotalFilesSize(): Int? = withContext(DispatcherProvider.IO) { loadSounds().size }

    companion object {

        /**
         * This name links loadSounds to the files on disk, so a sound with id 12 counts as cached
         * only if 12.mp3 exists.
         */
        fun fileName(multimediaId: Int): String = "$multimediaId.mp3"

        /**
         * Blocking.
         */
        fun loadSounds(): List<Multimedia> =
            MultimediaRepository().simpleGetAndConvertItems(MultimediaRepository.multimediaSqlBuilder.buildSql())
                .filter { it.type == MultimediaType.SOUND && it.title.isNotEmpty() }
    }
}
