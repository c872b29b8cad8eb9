/*
 * Checks AudioGuideChecker.checkOrder on a three-place trip. Without order, any place may be
 * played. With order, only the place whose position follows the current one may be played.
 */
package pl.norririo.library.audio_manager_library.service

import org.junit.Assert.assertEquals
import org.junit.Test
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.model.AudioTripWithPlaces

class AudioGuideCheckerTest {

    private fun place(itemId: Int, position: Int) =
        AudioPlace(itemId.toLong(), 1, itemId, "Place $itemId", null, position, null, null, 20.0, "")

    // Stored out of trip order on purpose: the rules follow positions.
    private val places = listOf(place(30, 3), place(10, 1), place(20, 2))
    private val trip = AudioTripWithPlaces(1, "Trip", places)

    /**
     * Lists, in stored order, the item ids that checkOrder accepts for the given mode and current
     * item.
     */
    private fun allowed(mode: AudioguideMode, currentItemId: Int?) =
        places.filter { AudioGuideChecker(mode).checkOrder(trip, currentItemId, it) }.map { it.itemId }

    @Test
    fun orderRulesAllowAnyPlaceOrOnlyTheNextOne() {
        assertEquals(listOf(30, 10, 20), allowed(AudioguideMode.WITHOUT_ORDER, 20))
        // With no current item, only position 1, item 10, is allowed.
        assertEquals(listOf(10), allowed(AudioguideMode.WITH_ORDER, null))
        assertEquals(listOf(20), allowed(AudioguideMode.WITH_ORDER, 10))
        assertEquals(listOf(30), allowed(AudioguideMode.WITH_ORDER, 20))
        // Item 30 holds the last position, so after it nothing is allowed.
        assertEquals(emptyList<Int>(), allowed(AudioguideMode.WITH_ORDER, 30))
    }
}
