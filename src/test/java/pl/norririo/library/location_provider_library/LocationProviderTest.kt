/*
 * Checks the location helpers. isTheSameLocation compares two successes by their coordinates and
 * other states by their kind. PermissionManager asks for fine location when that permission is
 * missing and emits the user's answer.
 */
package pl.norririo.library.location_provider_library

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.location_provider_library.permission.PermissionManager

@RunWith(RobolectricTestRunner::class)
class LocationProviderTest {

    /**
     * Builds a successful state at the given coordinates.
     */
    private fun at(latitude: Double, longitude: Double) =
        LocationState.Success(Location("gps").apply { this.latitude = latitude; this.longitude = longitude })

    @Test
    fun statesAreTheSameAtOnePlaceOrWhenOfOneKind() {
        assertTrue(at(49.56, 20.63).isTheSameLocation(at(49.56, 20.63)))
        // A change of 0.01 in longitude makes the states differ.
        assertFalse(at(49.56, 20.63).isTheSameLocation(at(49.56, 20.64)))
        // A success and a non-success state are not the same.
        assertFalse(at(49.56, 20.63).isTheSameLocation(LocationState.Disabled))
        assertTrue(LocationState.Disabled.isTheSameLocation(LocationState.Disabled))
        assertFalse(LocationState.Disabled.isTheSameLocation(LocationState.PermissionDenied))
    }

    @Test
    fun aMissingPermissionIsAskedForAndTheResultFollowsTheUsersAnswer() {
        // Builds a new activity each time, so each call makes and answers its own request, then
        // returns the single value emitted.
        fun answer(result: Int): Boolean? {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // The request is checked right after subscribing: it asks for fine location only, and
            // no value is emitted yet.
            val answer = PermissionManager(activity).locationPermission.test()
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
            answer.assertNoValues()
            // The answer is fed back with the request's own code, the way the system would deliver
            // it.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            return answer.assertComplete().values().single()
        }
        // Denied gives false and granted gives true, and each completes the stream.
        assertEquals(false, answer(PackageManager.PERMISSION_DENIED))
        assertEquals(true, answer(PackageManager.PERMISSION_GRANTED))
    }
}
