package pl.norririo.framework.core_treespot_framework.file

import pl.norririo.library.file_manager_library.FileProvider

/**
 * Where the app keeps each kind of file.
 */
interface FileSettings {
    fun getFileProvider(fileType: FileType): FileProvider
}
