// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Circle: a circle kept in the
// memory of the stand-in GoogleMap.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Circle internal constructor(private val map: GoogleMap, options: CircleOptions) {
    /**
     * Nullable as Kotlin sees the SDK's Java setter.
     */
    var center: LatLng? = options.circleCenter
    var radius: Double = options.circleRadius
    val strokeColor: Int = options.circleStrokeColor
    val strokeWidth: Float = options.circleStrokeWidth
    val fillColor: Int = options.circleFillColor

    fun remove() = map.removeCircle(this)
}
