package pl.norririo.library.units_library.time

import org.junit.Assert.assertEquals
import org.junit.Test

class SecondTest {

    @Test
    fun colonFormatterShowsPlayTimeFromMillisecondStamps() {
        // Stamps as the quest play takes them: milliseconds, cut to whole seconds.
        val start = 1_000_999L.toSecond()
        val end = (1_000_999L + 3_725_000L).toSecond()
        assertEquals(Second(1000L), start)
        assertEquals(Second(3725L), end - start)
        assertEquals("01:02:05", (end - start).toString(Second.colonFormatter))
        assertEquals("00:00:00", Second(0L).toString(Second.colonFormatter))
        assertEquals("100:00:59", Second(360_059L).toString(Second.colonFormatter))
    }
}
