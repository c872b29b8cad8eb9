package pl.norririo.library.file_manager_library

import android.content.Context
import java.io.File

/**
 * One folder of the app's internal storage (filesDir/directoryName), where loaded files are kept
 * by name.
 */
class FileProvider(context: Context, directoryName: String) {

    val path: String = File(context.filesDir, directoryName).absolutePath

    /**
     * Moves a loaded file into the folder under name, replacing a file of that name.
     */
    fun save(name: String, file: File) {
        File(path).mkdirs()
        file.copyTo(File(path, name), overwrite = true)
        file.delete()
    }

    fun exists(name: String): Boolean = File(path, name).exists()

    /**
     * The file saved under name, or null when there is none.
     */
    fun get(name: String): File? = File(path, name).takeIf { it.exists() }
}
