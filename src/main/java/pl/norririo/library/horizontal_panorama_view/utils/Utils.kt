/*
 * Helpers for the panorama view: the screen height in pixels, the display rotation as a Rotation,
 * and smoothing of successive sensor readings.
 */
package pl.norririo.library.horizontal_panorama_view.utils

import android.content.Context
import android.view.Surface
import android.view.WindowManager

object Utils {

    /**
     * Share of each new reading in the smoothed value: a low-pass filter against gyroscope jitter.
     */
    private const val ALPHA = 0.25f

    fun getDeviceHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getRotation(context: Context): Rotation {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // ROTATION_0 and any unexpected value fall to PORTRAIT.
        return when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> Rotation.LANDSCAPE
            Surface.ROTATION_180 -> Rotation.REVERSE_PORTRAIT
            Surface.ROTATION_270 -> Rotation.REVERSE_LANDSCAPE
            else -> Rotation.PORTRAIT
        }
    }

    /**
     * Moves a quarter of the way toward the new reading: previous 0 and input 4 give 1, and input
     * 4 again gives 1.75.
     */
    fun smooth(input: Float, previous: Float): Float = previous + ALPHA * (input - previous)
}
