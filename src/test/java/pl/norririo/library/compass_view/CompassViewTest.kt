/*
 * Checks that CompassView turns its arrow towards a target, using the user's last location and the
 * device heading. CompassManager reads the heading from the rotation vector sensor only while the
 * activity is resumed, through CompassLifecycleObserver. The arrow's rotation is the target's
 * bearing less the heading.
 */
package pl.norririo.library.compass_view

import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import pl.norririo.library.compass_view.provider.CompassLifecycleObserver
import pl.norririo.library.compass_view.provider.CompassManager
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState

@RunWith(RobolectricTestRunner::class)
class CompassViewTest {

    @Test
    fun arrowTurnsTowardsTheTargetWhileResumed() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        val sensorManager = activity.getSystemService(SensorManager::class.java)
        // A rotation vector sensor is registered so getDefaultSensor finds it, both for the
        // manager and for the events below.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        val compassManager = CompassManager(activity)
        activity.lifecycle.addObserver(CompassLifecycleObserver(compassManager))
        val compass = CompassView(activity)
        // The target lies due east of the user.
        LastLocation.lastUserLocation = LocationState.Success(Location("gps").apply {
            latitude = 49.56
            longitude = 20.63
        })
        // The same latitude and a larger longitude put the target at a bearing of about 90
        // degrees.
        compass.observeLocationAngle(compassManager, 49.56, 20.64)

        // A flat device turned about its vertical axis: its top points north, then east.
        fun turn(sinHalf: Float, cosHalf: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(floatArrayOf(0f, 0f, sinHalf, cosHalf)).build()
        )
        // The quaternion (0, 0, 0, 1) is no rotation, so the heading is 0 and the arrow points at
        // the bearing, 90.
        turn(0f, 1f)
        assertEquals(90f, compass.rotation, 0.5f)
        // The sine and cosine of -45 degrees, taken as a half angle, turn the device 90 degrees to
        // east. A heading of 90 leaves the arrow at 0.
        turn(-0.7071068f, 0.7071068f)
        // Values above 180 are mapped to negative ones, so 360 and 0 compare alike.
        assertEquals(0f, compass.rotation.let { if (it > 180f) it - 360f else it }, 0.5f)

        // Paused, the compass no longer reads the sensor.
        controller.pause()
        turn(0f, 1f)
        // The event for north changes nothing: the arrow stays at 0 rather than going back to 90.
        assertEquals(0f, compass.rotation.let { if (it > 180f) it - 360f else it }, 0.5f)
    }
}
