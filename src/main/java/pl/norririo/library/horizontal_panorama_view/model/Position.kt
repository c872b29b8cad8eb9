/*
 * Holds x and y coordinates, scaled to the view's size here.
 */
package pl.norririo.library.horizontal_panorama_view.model

data class Position(val x: Double, val y: Double)
