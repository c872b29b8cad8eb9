package pl.norririo.framework.core_treespot_framework.file

import java.io.File
import java.util.Date

/**
 * Names downloaded files after their id and the date their source was modified, so a file is
 * current exactly when a file of that name exists.
 */
open class DateFileManager {

    /**
     * The id, then "_" and the modification time in milliseconds when there is a date, then the
     * extension: "7_1500.jpg", or "7.jpg" without a date.
     */
    fun createFileName(id: Int, extension: FileExtension, dateModify: Date?): String =
        "$id${dateModify?.time?.let { "_$it" } ?: ""}$extension"

    fun isFileUpToDate(dateModify: Date?, files: List<File>, id: Int, extension: FileExtension): Boolean {
        val name = createFileName(id, extension, dateModify)
        return files.any { it.name == name }
    }
}
