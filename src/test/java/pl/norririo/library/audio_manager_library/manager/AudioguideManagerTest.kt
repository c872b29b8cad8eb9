/*
 * Checks AudioguideManager, taken from the Koin global context, as it walks a stored trip. Its
 * active trip manager moves from place to place in trip order, posts a place to play only when
 * asked, and stops at the last place. The visited places repository stores a place only once,
 * however often it is added.
 */
package pl.norririo.library.audio_manager_library.manager

import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.model.AudioType
import pl.norririo.library.audio_manager_library.model.AudioguidePlace
import pl.norririo.library.audio_manager_library.model.VisitedPlace

@RunWith(RobolectricTestRunner::class)
class AudioguideManagerTest {

    private val manager = GlobalContext.get().get<AudioguideManager>()

    /**
     * Builds a place whose URI and name carry the item id; the order is passed separately and sets
     * the place's position in the trip.
     */
    private fun place(itemId: Int, order: Int) =
        AudioguidePlace(AudioType.URL, "http://localhost/media/get/$itemId", "Place $itemId", itemId, order, 49.56, 20.63, "", 20.0)

    /**
     * Runs queued main-looper work so LiveData posts reach the observers.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun managerMovesAlongTheTripInOrderAndKeepsEachVisitedPlaceOnce() = runBlocking {
        val tripId = 5
        // The places are given with order 2 first, so the first move must still pick item 10,
        // whose order is 1.
        manager.Database().addAudioTrip(tripId, "Trip", listOf(place(20, 2), place(10, 1)))
        val posted = ArrayList<AudioPlace>()
        manager.ActiveTripManager(tripId).observeNewAudioPlace().observeForever { posted.add(it) }
        val visited = manager.visitedPlacesRepository.observeVisitedPlaces(tripId)
        // An observer keeps this LiveData active so its value is filled for the last assertion.
        visited.observeForever { }

        // The first move starts at the first place in trip order and, asked to, posts it to play.
        manager.ActiveTripManager(tripId).moveToTheNextTripPosition(true)
        idle()
        assertEquals(listOf(10), posted.map { it.itemId })
        assertEquals("http://localhost/media/get/10", posted.single().uri)
        // Passing false moves on to item 20 without posting it, so posted keeps one entry.
        manager.ActiveTripManager(tripId).moveToTheNextTripPosition(false)
        assertEquals(20, manager.currentPlacesRepository.getCurrentPlace(tripId)?.itemId)
        // Past the last place nothing moves.
        manager.ActiveTripManager(tripId).moveToTheNextTripPosition(true)
        idle()
        assertEquals(20, manager.currentPlacesRepository.getCurrentPlace(tripId)?.itemId)
        assertEquals(1, posted.size)

        // Item 10 is added twice, but the list still holds it once.
        manager.Database().addVisitedPlace(tripId, 10)
        manager.Database().addVisitedPlace(tripId, 10)
        idle()
        assertEquals(listOf(VisitedPlace(tripId, 10)), visited.value)
    }
}
