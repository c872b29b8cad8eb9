package pl.norririo.framework.core_treespot_framework.file

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.file_manager_library.FileProvider

/**
 * Each kind of file in the folder of its directoryName in the app's internal storage.
 */
object TreespotFileSettings : FileSettings {
    override fun getFileProvider(fileType: FileType): FileProvider =
        FileProvider(BaseTreespotApplication.application, fileType.directoryName)
}
