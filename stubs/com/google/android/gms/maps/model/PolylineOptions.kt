// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.PolylineOptions.
package com.google.android.gms.maps.model

import android.graphics.Color

class PolylineOptions {
    internal val polylinePoints = mutableListOf<LatLng>()
    internal var polylineColor = Color.BLACK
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
