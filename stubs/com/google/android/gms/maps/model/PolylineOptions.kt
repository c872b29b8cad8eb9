// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.PolylineOptions.
package com.google.android.gms.maps.model

class PolylineOptions {
    internal val polylinePoints = mutableListOf<LatLng>()
    internal var polylineColor = 0xff000000.toInt()
    internal var polylineWidth = 10f

    fun addAll(points: Iterable<LatLng>): PolylineOptions {
        polylinePoints.addAll(points)
        return this
    }

    fun color(color: Int): PolylineOptions {
        polylineColor = color
        return this
    }

    fun width(width: Float): PolylineOptions {
        polylineWidth = width
        return this
    }
}
