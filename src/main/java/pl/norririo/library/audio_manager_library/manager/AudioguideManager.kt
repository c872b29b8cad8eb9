package pl.norririo.library.audio_manager_library.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import pl.norririo.library.audio_manager_library.database.audio_trip.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.current_place.CurrentPlacesRepository
import pl.norririo.library.audio_manager_library.database.visited_places.VisitedPlacesRepository
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.model.AudioguidePlace
import pl.norririo.library.audio_manager_library.model.CurrentPlace
import pl.norririo.library.audio_manager_library.model.VisitedPlace
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences

class AudioguideManager(
    val audioTripRepository: AudioTripRepository,
    val visitedPlacesRepository: VisitedPlacesRepository,
    val currentPlacesRepository: CurrentPlacesRepository
) {

    /**
     * Moves along one trip and tells which of its places is to play next.
     */
    inner class ActiveTripManager(private val tripId: Int) {

        /**
         * The trip's places posted to AudioGuidePreferences.newAudioPlace from now on; the place
         * posted before this call is not given again.
         */
        fun observeNewAudioPlace(): LiveData<AudioPlace> {
            val placeBefore = AudioGuidePreferences.newAudioPlace.value
            return MediatorLiveData<AudioPlace>().apply {
                addSource(AudioGuidePreferences.newAudioPlace) { place ->
                    if (place !== placeBefore && place.tripId == tripId) value = place
                }
            }
        }

        /**
         * Makes the item the trip's current place; with playAudio it is also posted as the new
         * audio place.
         */
        suspend fun moveToTheNext(itemId: Int, playAudio: Boolean) {
            currentPlacesRepository.setCurrentPlace(CurrentPlace(tripId, itemId))
            if (playAudio) {
                audioTripRepository.getAudioPlaces(tripId).firstOrNull { it.itemId == itemId }?.let {
                    AudioGuidePreferences.newAudioPlace.postValue(it)
                }
            }
        }

        /**
         * Moves to the place after the current one in trip order (the first while there is no
         * current one); after the last place nothing changes.
         */
        suspend fun moveToTheNextTripPosition(playAudio: Boolean) {
            val places = audioTripRepository.getAudioPlaces(tripId)
            val currentItemId = currentPlacesRepository.getCurrentPlace(tripId)?.itemId
            val nextPlace = places.getOrNull(places.indexOfFirst { it.itemId == currentItemId } + 1) ?: return
            moveToTheNext(nextPlace.itemId, playAudio)
        }
    }

    /**
     * Stores trips and what the user did on them.
     */
    inner class Database {

        suspend fun addAudioTrip(tripId: Int, name: String, places: List<AudioguidePlace>) =
            audioTripRepository.addAudioTrip(tripId, name, places)

        suspend fun addVisitedPlace(tripId: Int, itemId: Int) = visitedPlacesRepository.addVisitedPlace(VisitedPlace(tripId, itemId))

        /**
         * Forgets the trip's visited places and its current place, so the trip starts over.
         */
        suspend fun removeAudioTripHistory(tripId: Int) {
            visitedPlacesRepository.removeVisitedPlaces(tripId)
            currentPlacesRepository.removeCurrentPlace(tripId)
        }
    }
}
