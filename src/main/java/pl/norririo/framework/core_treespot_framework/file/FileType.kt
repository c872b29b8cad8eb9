package pl.norririo.framework.core_treespot_framework.file

/**
 * The kinds of files the app keeps, each in its own folder of the app's storage.
 */
enum class FileType(val directoryName: String) {
    QUEST("quest"),
    AUDIO("audio"),
    MAP("map")
}
