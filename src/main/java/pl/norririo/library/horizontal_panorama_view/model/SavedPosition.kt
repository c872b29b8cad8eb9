/*
 * Holds a marker's stored fractions: height scales y, width scales x.
 */
package pl.norririo.library.horizontal_panorama_view.model

data class SavedPosition(val height: Double, val width: Double)
