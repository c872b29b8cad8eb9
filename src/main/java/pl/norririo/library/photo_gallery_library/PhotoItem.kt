package pl.norririo.library.photo_gallery_library

import pl.norririo.library.photo_utils_library.Photo
import java.io.Serializable

class PhotoItem(val photo: Photo) : Serializable
