// Stand-in for the in-house map library library.admistad.pl.map_library: moves or animates the
// camera, making the fallback update when the map can't make the first.
package library.admistad.pl.map_library.CameraUpdate

import com.google.android.gms.maps.GoogleMap

fun GoogleMap.safeUpdate(update: SafeCameraUpdate, animate: Boolean) {
    try {
        if (animate) animateCamera(update.cameraUpdate) else moveCamera(update.cameraUpdate)
    } catch (e: IllegalStateException) {
        safeUpdate(update.fallback ?: throw e, animate)
    }
}
