/*
 * Holds a marker's id, its Position and a selected flag.
 */
package pl.norririo.library.horizontal_panorama_view.model

data class Marker(val id: Int, val position: Position, val selected: Boolean)
