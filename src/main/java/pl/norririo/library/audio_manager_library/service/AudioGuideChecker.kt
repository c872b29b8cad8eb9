package pl.norririo.library.audio_manager_library.service

import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.model.AudioTripWithPlaces
import pl.norririo.library.audio_manager_library.model.VisitedPlace

/**
 * The rules for whether a place the user has reached may play.
 */
class AudioGuideChecker(private val mode: AudioguideMode) {

    /**
     * WITHOUT_ORDER allows every place. WITH_ORDER allows only the place after the current one in
     * trip order, or the first place while there is no current one.
     */
    fun checkOrder(trip: AudioTripWithPlaces, currentItemId: Int?, place: AudioPlace): Boolean = when (mode) {
        AudioguideMode.WITHOUT_ORDER -> true
        AudioguideMode.WITH_ORDER -> {
            val places = trip.audioPlaces.sortedBy { it.position }
            val currentIndex = places.indexOfFirst { it.itemId == currentItemId }
            places.getOrNull(currentIndex + 1)?.itemId == place.itemId
        }
    }

    fun isVisited(visitedPlaces: List<VisitedPlace>, place: AudioPlace): Boolean = visitedPlaces.any { it.itemId == place.itemId }
}
