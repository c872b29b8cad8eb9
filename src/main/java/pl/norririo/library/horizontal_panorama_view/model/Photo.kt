/*
 * Pairs a PhotoType with a file value of any type, marked Serializable.
 */
package pl.norririo.library.horizontal_panorama_view.model

import java.io.Serializable

class Photo(val type: PhotoType, val file: Any) : Serializable
