package pl.norririo.library.photo_gallery_library

class PhotoGalleryBuilder {

    private var currentItem = 0

    /** The gallery opens at this position. */
    fun setCurrentItem(position: Int): PhotoGalleryBuilder {
        currentItem = position
        return this
    }

    fun build() = PhotoGallery().also { it.currentItem = currentItem }
}
