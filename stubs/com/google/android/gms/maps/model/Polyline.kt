// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Polyline: a line kept in the
// memory of the stand-in GoogleMap.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    val points: List<LatLng> = options.polylinePoints.toList()
    val color: Int = options.polylineColor
    val width: Float = options.polylineWidth

    fun remove() = map.removePolyline(this)
}
