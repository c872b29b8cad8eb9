package pl.norririo.framework.core_treespot_framework.file

/**
 * A file name's extension, with its dot, as toString gives it.
 */
enum class FileExtension(val extension: String) {
    JPG(".jpg"),
    MP3(".mp3"),
    PNG(".png");

    override fun toString() = extension
}
