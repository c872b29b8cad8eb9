package pl.norririo.framework.treespot_quest_framework.resourcesReader

import android.content.Context
import java.io.File
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.library.file_manager_library.FileLoader

object QuestAssetsReader {

    fun load(context: Context, directory: File) {
        val loader = FileLoader.AssetsLoader(context, directory)
        val fileProvider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST)

        loader.loadFromZip().forEach {
            // The last dot parts name and extension: "a.b.jpg" gives name "a.b" and extension
            // "jpg".
            val fileName = it.name.substringBeforeLast('.')
            val fileExtension = it.name.substringAfterLast('.')
            if (isPhoto(fileExtension)) {
                fileProvider.save(fileName + "." + fileExtension, it)
                return@forEach
            }
            // anything that is not a photo is stored as audio
            fileProvider.save(fileName + ".mp3", it)
        }
    }

    private fun isPhoto(extension: String): Boolean {
        // This is a substring match, so an extension such as "jpgx" also counts as a photo.
        return extension.contains("jpg") || extension.contains("jpeg") || extension.contains("png")
    }
}
