package pl.norririo.library.panorama_view

import android.graphics.drawable.Drawable

/**
 * Told how loading the panorama's image ended. Markers need the loaded image, so they are set from
 * onSuccess.
 */
interface StatusListener {
    fun onSuccess(drawable: Drawable)
    fun onError()
}
