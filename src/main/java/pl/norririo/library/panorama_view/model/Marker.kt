package pl.norririo.library.panorama_view.model

/**
 * A place on the panorama. x and y are fractions of the image's width and height (0 to 1), taken
 * from its top-left corner.
 */
data class Marker(val name: String, val x: Double, val y: Double)
