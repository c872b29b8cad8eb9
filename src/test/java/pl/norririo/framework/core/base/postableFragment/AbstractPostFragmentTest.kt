package pl.norririo.framework.core.base.postableFragment

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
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

class PlaceFragment : AbstractPostFragment() {
    val calls = mutableListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    fun load(name: String) {
        calls += if (view != null) name else "$name without a view"
    }
}

class OtherFragment : Fragment()

@RunWith(RobolectricTestRunner::class)
class AbstractPostFragmentTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun postedCallsWaitForTheViewThenRunAtOnce() {
        val fragment = PlaceFragment()
        val transmitter = fragment.onViewCreatedTransmitter
        transmitter.run<PlaceFragment> { load("first") }
        transmitter.run<PlaceFragment> { load("second") }
        transmitter.run<OtherFragment> { throw AssertionError("not this fragment") }
        assertEquals(emptyList<String>(), fragment.calls)

        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(listOf("first", "second"), fragment.calls)
        assertTrue(transmitter.methodExecuted)
        transmitter.run<PlaceFragment> { load("third") }
        assertEquals(listOf("first", "second", "third"), fragment.calls)
    }

    @Test
    fun userLocationComesFromGpsAtTheRequestedIntervals() {
        val fragment = PlaceFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val locationManager = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val request = LocationRequest.create().setFastestInterval(10_000).setInterval(30_000)

        fragment.observeUserLocation(request).test().assertValues(LocationState.PermissionDenied)

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val states = fragment.observeUserLocation(request).test()
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val gpsRequest = locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).single()
        assertEquals(30_000, gpsRequest.intervalMillis)
        assertEquals(10_000, gpsRequest.minUpdateIntervalMillis)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.56; longitude = 20.63 }
        locationManager.simulateLocation(fix)
        shadowOf(activity.mainLooper).idle()

        assertSame(LocationState.Disabled, states.values().first())
        assertEquals(fix.latitude, (states.values().last() as LocationState.Success).location.latitude, 0.0)
        assertSame(states.values().last(), LastLocation.lastUserLocation)
        states.dispose()
        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }
}
