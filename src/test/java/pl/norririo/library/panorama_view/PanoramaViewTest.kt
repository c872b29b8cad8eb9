/*
 * Checks that PanoramaView reports a tapped marker to its cloud click listener, also after the
 * image has been dragged. A 400x100 PNG is written to the cache, the view is sized 200x100, and
 * the markers are set once the image has loaded. Touches are then dispatched straight to the view
 * as single events. The test expects one report, for the marker under the final tap.
 */
package pl.norririo.library.panorama_view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.panorama_view.model.Marker
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PanoramaViewTest {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val panorama = PanoramaView(activity)

    /**
     * Each event gets the same down and event time, and y 50, the middle of the 100 px view.
     */
    private fun touch(action: Int, x: Float) {
        val time = SystemClock.uptimeMillis()
        panorama.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 50f, 0))
    }

    @Test
    fun tapOnACloudReachesTheListenerWithItsMarkerAfterADragToo() {
        // A 400x100 image in a 200x100 view: at first the view shows its left half.
        val file = File(activity.cacheDir, "panorama.png")
        file.outputStream().use {
            Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        activity.setContentView(panorama, ViewGroup.LayoutParams(200, 100))
        val left = Marker("left", 0.25, 0.5)
        val right = Marker("right", 0.5, 0.5)
        var loaded = false
        panorama.setImage(file, object : StatusListener {
            override fun onSuccess(drawable: Drawable) {
                panorama.setMarkers(0.5f, listOf(left, right))
                loaded = true
            }

            override fun onError() = Unit
        })
        // Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so that
        // a pending onSuccess can run and set the markers.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (loaded) return@repeat
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val tapped = mutableListOf<Marker>()
        panorama.setOnCloudClickListener { tapped.add(it) }

        // The markers' 0.25 and 0.5 of the 400 px width put them at view x 100 and 200. This tap
        // at x 20 is near neither, so it must add nothing.
        touch(MotionEvent.ACTION_DOWN, 20f)
        touch(MotionEvent.ACTION_UP, 20f)
        // Dragged left by a quarter of the image, the right marker comes to where the left one was.
        touch(MotionEvent.ACTION_DOWN, 150f)
        touch(MotionEvent.ACTION_MOVE, 100f)
        touch(MotionEvent.ACTION_MOVE, 50f)
        touch(MotionEvent.ACTION_UP, 50f)
        // The drag from 150 to 50 moves the image 100 px, a quarter of 400. The right marker, at
        // image x 200, now sits at view x 100, where this tap lands.
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 100f)
        assertEquals(listOf(right), tapped)
    }
}
