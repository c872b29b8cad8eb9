package pl.norririo.library.horizontal_panorama_view.model

/**
 * Tells PanoramaView how to read Photo.file: a URL string, a File, a resource id or a Drawable.
 */
enum class PhotoType {
    URL, FILE, RESOURCE, DRAWABLE
}
