// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.CircleOptions.
package com.google.android.gms.maps.model

class CircleOptions {
    internal var circleCenter: LatLng? = null
    internal var circleRadius = 0.0
    /**
     * Starts out transparent, unlike the SDK, whose circles have a black stroke by default.
     */
    internal var circleStrokeColor = 0
    internal var circleStrokeWidth = 10f
    internal var circleFillColor = 0

    fun center(center: LatLng): CircleOptions {
        circleCenter = center
        return this
    }

    fun radius(radius: Double): CircleOptions {
        circleRadius = radius
        return this
    }

    fun strokeColor(color: Int): CircleOptions {
        circleStrokeColor = color
        return this
    }

    fun strokeWidth(width: Float): CircleOptions {
        circleStrokeWidth = width
        return this
    }

    fun fillColor(color: Int): CircleOptions {
        circleFillColor = color
        return this
    }
}
