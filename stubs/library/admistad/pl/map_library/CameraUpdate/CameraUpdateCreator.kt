// Stand-in for the in-house map library library.admistad.pl.map_library: makes camera updates that
// fall back on the default update.
package library.admistad.pl.map_library.CameraUpdate

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class CameraUpdateCreator(private val defaultUpdate: SafeCameraUpdate) {

    /**
     * Fits the included points with the padding (pixels); with no point included, the default.
     */
    fun getCameraUpdate(padding: Int, boundsBuilder: LatLngBounds.Builder): SafeCameraUpdate {
        val bounds = try {
            boundsBuilder.build()
        } catch (e: IllegalStateException) {
            return defaultUpdate
        }
        return SafeCameraUpdate(CameraUpdateFactory.newLatLngBounds(bounds, padding), defaultUpdate)
    }

    fun getCameraUpdate(zoom: Float, position: LatLng) =
        SafeCameraUpdate.createFromSafe(CameraUpdateFactory.newLatLngZoom(position, zoom))
}
