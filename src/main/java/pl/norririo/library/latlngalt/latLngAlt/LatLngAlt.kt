package pl.norririo.library.latlngalt.latLngAlt

import android.location.Location

/**
 * A point in degrees (latitude, longitude) with its altitude in metres.
 */
interface LatLngAlt {
    val latitude: Double
    val longitude: Double
    val altitude: Double

    companion object {
        /**
         * Distance in metres between (lat1, lng1) and (lat2, lng2) over the WGS84 ellipsoid, as
         * Location.distanceTo measures it.
         */
        val calculateDistance: (lat1: Double, lng1: Double, lat2: Double, lng2: Double) -> Double =
            { lat1, lng1, lat2, lng2 ->
                val results = FloatArray(1)
                Location.distanceBetween(lat1, lng1, lat2, lng2, results)
                results[0].toDouble()
            }
    }
}
