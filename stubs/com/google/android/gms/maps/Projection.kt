// Stand-in for the Google Maps SDK's com.google.android.gms.maps.Projection: Web Mercator with
// 256 dp tiles, as the SDK draws.
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sinh

/**
 * Turns a point into screen pixels from the camera's target and zoom alone, without the bearing
 * and tilt that the SDK's projection applies.
 */
class Projection internal constructor(
    private val camera: CameraPosition,
    private val width: Int,
    private val height: Int,
    private val density: Float
) {
    fun toScreenLocation(location: LatLng): Point {
        val scale = worldSize(camera.zoom, density)
        val x = (worldX(location.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0
        val y = (worldY(location.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0
        return Point(x.roundToInt(), y.roundToInt())
    }

    internal companion object {
        fun worldSize(zoom: Float, density: Float) = 256.0 * density * 2.0.pow(zoom.toDouble())

        fun worldX(longitude: Double) = (longitude + 180.0) / 360.0

        fun worldY(latitude: Double): Double {
            val sinLatitude = sin(Math.toRadians(latitude)).coerceIn(-0.9999, 0.9999)
            return 0.5 - ln((1 + sinLatitude) / (1 - sinLatitude)) / (4 * PI)
        }

        fun longitudeOf(x: Double) = x * 360.0 - 180.0

        fun latitudeOf(y: Double) = Math.toDegrees(atan(sinh(PI * (1 - 2 * y))))
    }
}
