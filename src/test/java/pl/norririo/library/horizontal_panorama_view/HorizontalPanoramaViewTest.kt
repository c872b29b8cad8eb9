/*
 * Checks HorizontalPanoramaView in a Robolectric activity. Gyroscope events scroll it only while
 * the activity is resumed, and clicks on markers and on the panorama reach one listener. A newer
 * setMarkers call wins over one still placing markers, and PositionGenerator places new markers
 * clear of the others. The view's inner layout is reached by child index: a scroll view holds a
 * frame whose second child holds the markers.
 */
package pl.norririo.library.horizontal_panorama_view

import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.library.horizontal_panorama_view.model.Marker
import pl.norririo.library.horizontal_panorama_view.model.Position
import pl.norririo.library.horizontal_panorama_view.utils.PositionGenerator
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class HorizontalPanoramaViewTest {

    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    private val activity = controller.get()
    private val panorama = HorizontalPanoramaView(activity, Robolectric.buildAttributeSet().build())
    private val scrollView get() = panorama.getChildAt(0) as HorizontalScrollView
    private val markerLayout get() = (scrollView.getChildAt(0) as FrameLayout).getChildAt(1) as FrameLayout
    private val clicked = mutableListOf<Long>()
    /**
     * Records 0 for a click on the panorama and the marker id for a click on a marker, in click
     * order.
     */
    private val onViewClick = object : PanoramaView.OnViewClick {
        override fun onPanoramaClick() {
            clicked.add(0)
        }

        override fun onMarkerClick(markerId: Long) {
            clicked.add(markerId)
        }
    }

    /** Loads a photo the way the README shows, and sets two markers once it is ready. */
    private fun loadWithMarkers() {
        activity.setContentView(panorama)
        // The observer ties the view to the activity lifecycle, which the pause check below
        // depends on.
        activity.lifecycle.addObserver(PanoramaObserver(panorama))
        var ready = false
        panorama.load(android.R.drawable.btn_star_big_on, object : HorizontalPanoramaView.ImageListener {
            override fun onImageReady() {
                ready = true
                // Markers are set only after the image is ready, with 7 and 9 as their ids.
                panorama.setMarkers(listOf(7, 9), android.R.drawable.star_off, android.R.drawable.star_on, onViewClick)
            }

            override fun onImageFailed() = Unit
        })
        // awaitMain gets 5 and a condition that holds once the image is ready and both markers are
        // in the layout.
        awaitMain(5) { ready && markerLayout.childCount == 2 }
    }

    @Test
    fun gyroscopeTurnScrollsThePanorama() {
        val sensorManager = activity.getSystemService(SensorManager::class.java)
        // The gyroscope is registered before loading so getDefaultSensor finds it.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
        loadWithMarkers()
        val before = scrollView.scrollX
        // Turning right in portrait: negative rotation around the y axis scrolls towards the end.
        val event = SensorEventBuilder.newBuilder()
            .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE))
            .setValues(floatArrayOf(0f, -2f, 0f)).build()
        shadowOf(sensorManager).sendSensorEventToListeners(event)
        // One event of -2 around the y axis is enough to move the scroll position.
        assertTrue(scrollView.scrollX > before)

        // Paused, the widget no longer follows the gyroscope.
        controller.pause()
        val paused = scrollView.scrollX
        shadowOf(sensorManager).sendSensorEventToListeners(event)
        assertEquals(paused, scrollView.scrollX)
    }

    @Test
    fun markerClickReachesTheListenerWithItsId() {
        loadWithMarkers()
        // The child at index 1 is marker 9 and the one at index 0 is marker 7, so markers sit in
        // the order given. A click on the layout itself reports the panorama click as 0.
        markerLayout.getChildAt(1).performClick()
        markerLayout.getChildAt(0).performClick()
        markerLayout.performClick()
        assertEquals(listOf(9L, 7L, 0L), clicked)
    }

    @Test
    fun markersSetAgainReplaceThoseOfTheRunStillUnderWay() {
        loadWithMarkers()
        panorama.setMarkers(listOf(3, 4), android.R.drawable.star_off, android.R.drawable.star_on, onViewClick)
        // The UI thread is busy while the first run places its markers.
        Thread.sleep(500)
        // The third call has one marker, and only its result is left: no marker from the earlier
        // lists stays in the layout.
        panorama.setMarkers(listOf(5), android.R.drawable.star_off, android.R.drawable.star_on, onViewClick)
        awaitMain(5) { markerLayout.childCount > 0 }
        assertEquals(1, markerLayout.childCount)
    }

    @Test
    fun aNewMarkerIsPlacedAndStoredClearOfTheOthers() {
        // About a quarter of the 1000 x 500 panorama is clear of both.
        val others = arrayListOf(Marker(1, Position(300.0, 60.0), false), Marker(2, Position(700.0, 240.0), false))
        // The generator gets 500 and 1000 for the panorama described in the comment above.
        val generator = PositionGenerator(activity, 500, 1000)
        // Ids 3 to 12 each get a position. The others list is never extended, so every new
        // position is checked against the two markers only.
        for (id in 3..12) {
            val position = generator.createPosition(id, others)
            // Each new position lies at least 50 from every other marker on both x and y.
            assertTrue(others.all { abs(it.position.x - position.x) >= 50 && abs(it.position.y - position.y) >= 50 })
            // Asking again for the same id returns the same position.
            assertEquals(position, generator.createPosition(id, others))
        }
    }
}
