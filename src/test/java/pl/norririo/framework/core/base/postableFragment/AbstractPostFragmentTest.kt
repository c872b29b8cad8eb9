/*
 * Checks under Robolectric how AbstractPostFragment.observeUserLocation behaves. Without the
 * fine-location permission it reports PermissionDenied. With the permission it reports Disabled
 * while GPS is off, then Success once a GPS fix arrives, and it registers a GPS request with the
 * given LocationRequest's intervals. The test also checks that the last Success is stored in
 * LastLocation.lastUserLocation and that disposing the subscription removes the GPS request.
 */
package pl.norririo.framework.core.base.postableFragment

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.location.LocationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState

/**
 * Adds nothing to AbstractPostFragment, so only the base behaviour is exercised.
 */
class PlaceFragment : AbstractPostFragment()

@RunWith(RobolectricTestRunner::class)
class AbstractPostFragmentTest {

    /**
     * setup() drives the activity to resumed, so a fragment added with commitNow is attached at
     * once.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun userLocationComesFromGpsAtTheRequestedIntervals() {
        val fragment = PlaceFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val locationManager = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val request = LocationRequest.create().setFastestInterval(10_000).setInterval(30_000)

        // No permission has been granted yet, so exactly this one value is expected.
        fragment.observeUserLocation(request).test().assertValues(LocationState.PermissionDenied)

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // GPS is off when subscribing and only turned on afterwards, which makes Disabled the
        // first state.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val states = fragment.observeUserLocation(request).test()
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val gpsRequest = locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).single()
        // The request's interval maps to intervalMillis and its fastest interval to
        // minUpdateIntervalMillis.
        assertEquals(30_000, gpsRequest.intervalMillis)
        assertEquals(10_000, gpsRequest.minUpdateIntervalMillis)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.56; longitude = 20.63 }
        locationManager.simulateLocation(fix)
        // Idling the main looper delivers the simulated fix before the assertions run.
        shadowOf(activity.mainLooper).idle()

        assertSame(LocationState.Disabled, states.values().first())
        assertEquals(fix.latitude, (states.values().last() as LocationState.Success).location.latitude, 0.0)
        assertSame(states.values().last(), LastLocation.lastUserLocation)
        states.dispose()
        // Disposing unregisters the listener, leaving no GPS request.
        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }
}
