/*
 * Carries one map point with its coordinates, ids, a name and two state flags.
 */
package pl.norririo.treespot.application_audioguide.map

import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt

/**
 * Latitude, longitude and altitude fulfil LatLngAlt, while id and itemId are kept as separate
 * fields.
 */
class AudioMapItem(val id: Int,
                   override val latitude: Double,
                   override val longitude: Double,
                   override val altitude: Double,
                   val itemId: Int,
                   val name: String,
                   val isVisited: Boolean,
                   val isClosest: Boolean) : LatLngAlt
