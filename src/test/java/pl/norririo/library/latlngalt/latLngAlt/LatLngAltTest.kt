package pl.norririo.library.latlngalt.latLngAlt

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LatLngAltTest {

    @Test
    fun calculateDistanceGivesMetresOnTheEllipsoid() {
        // On WGS84 one degree of latitude at the equator is 110574 m, one of longitude 111319 m.
        assertEquals(110_574.0, LatLngAlt.calculateDistance(0.0, 0.0, 1.0, 0.0), 1.0)
        assertEquals(111_319.0, LatLngAlt.calculateDistance(0.0, 0.0, 0.0, 1.0), 1.0)
        // The same both ways; nothing between a point and itself.
        val there = LatLngAlt.calculateDistance(49.5625, 20.6361, 49.6245, 20.6914)
        assertEquals(there, LatLngAlt.calculateDistance(49.6245, 20.6914, 49.5625, 20.6361), 0.01)
        assertEquals(0.0, LatLngAlt.calculateDistance(49.5625, 20.6361, 49.5625, 20.6361), 0.0)
    }
}
