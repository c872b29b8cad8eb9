package pl.norririo.library.photo_utils_library

import java.io.Serializable

/** Where a photo comes from. */
sealed class Photo : Serializable {

    class Url(val url: String) : Photo()
}
