package pl.norririo.library.file_manager_library

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Loads files into the app's cache folder, from where a FileProvider takes them.
 */
sealed class FileLoader(protected val context: Context) {

    /**
     * Downloads from the network.
     */
    class OnlineLoader(context: Context) : FileLoader(context) {

        /**
         * The downloaded file, or null when the download failed.
         */
        fun load(url: String): File? {
            val file = File.createTempFile("download", null, context.cacheDir)
            return try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                file
            } catch (e: IOException) {
                file.delete()
                null
            }
        }
    }

    /**
     * Unpacks the zip archives in directory of the app's assets.
     */
    class AssetsLoader(context: Context, private val directory: File) : FileLoader(context) {

        /**
         * Every file of every archive, named as in the archive (without its folders).
         */
        fun loadFromZip(): List<File> {
            val target = File(context.cacheDir, directory.name).apply { mkdirs() }
            val archives = context.assets.list(directory.path).orEmpty().filter { it.endsWith(".zip") }
            return archives.flatMap { archive ->
                ZipInputStream(context.assets.open("${directory.path}/$archive")).use { zip ->
                    generateSequence { zip.nextEntry }
                        .filter { !it.isDirectory }
                        .map { entry -> File(target, File(entry.name).name).also { file -> file.outputStream().use { zip.copyTo(it) } } }
                        .toList()
                }
            }
        }
    }
}
