package pl.norririo.library.panorama_view.model

/**
 * A marker as the panorama holds it: id is its place in the list given to setMarkers.
 */
data class RawMarker(val id: Int, val marker: Marker)
