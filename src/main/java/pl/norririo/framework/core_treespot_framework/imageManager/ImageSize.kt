package pl.norririo.framework.core_treespot_framework.imageManager

/**
 * The sizes in which the server gives pictures, by the name it takes.
 */
enum class ImageSize(val value: String) {
    SMALL("small"),
    MEDIUM("medium"),
    XXLARGE("xxlarge"),
    ORIGINAL("original")
}
