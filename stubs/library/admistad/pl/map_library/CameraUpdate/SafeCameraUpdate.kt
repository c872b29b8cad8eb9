// Stand-in for the in-house map library library.admistad.pl.map_library: a camera update with the
// update to make instead when the map can't make it (a bounds fit on a map not laid out yet).
package library.admistad.pl.map_library.CameraUpdate

import com.google.android.gms.maps.CameraUpdate

class SafeCameraUpdate internal constructor(val cameraUpdate: CameraUpdate, val fallback: SafeCameraUpdate?) {
    companion object {
        /**
         * For an update that can't fail, such as a position and zoom.
         */
        fun createFromSafe(cameraUpdate: CameraUpdate) = SafeCameraUpdate(cameraUpdate, null)
    }
}
