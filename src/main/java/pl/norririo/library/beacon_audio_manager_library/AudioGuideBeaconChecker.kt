/*
 * Chooses which audio place to play from the current beacon readings. For one trip, it loads the
 * trip, the current place and the visited places from the repositories. It then returns the first
 * trip place whose beacon is in range, that the AudioGuideChecker built from the given mode
 * accepts in order, and that is not yet visited.
 */
package pl.norririo.library.beacon_audio_manager_library

import pl.norririo.library.audio_manager_library.database.audio_trip.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.current_place.CurrentPlacesRepository
import pl.norririo.library.audio_manager_library.database.visited_places.VisitedPlacesRepository
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.service.AudioGuideChecker
import pl.norririo.library.audio_manager_library.service.AudioguideMode

class AudioGuideBeaconChecker(audioGuideMode: AudioguideMode,
                              private val audioTripRepository: AudioTripRepository,
                              private val visitedPlacesRepository: VisitedPlacesRepository,
                              private val currentPlacesRepository: CurrentPlacesRepository) {

    private val audioGuideChecker = AudioGuideChecker(audioGuideMode)

    /**
     * Returns null if the trip or its place list is missing, or if no place passes all three
     * checks. Places are tested in list order, so the earliest match wins.
     */
    suspend fun checkBeacons(tripId : Int, beacons : List<AudioBeacon>) : AudioPlace?{
       val trip = audioTripRepository.getAudioTrip(tripId)
       val currentItemId = currentPlacesRepository.getCurrentPlace(tripId)?.itemId
       val visitedPlaces = visitedPlacesRepository.getVisitedPlaces(tripId)
       trip?.audioPlaces?.forEach { place ->
           val isNearby = isNearby(beacons, place)
           val isToListenOrder = audioGuideChecker.checkOrder(trip, currentItemId, place)
           val isNotVisited = audioGuideChecker.isVisited(visitedPlaces, place).not()
           if(isNearby && isToListenOrder && isNotVisited)
               return place
       }

        return null
    }

    private fun isNearby(beacons : List<AudioBeacon>, place : AudioPlace) : Boolean{
        beacons.forEach {
            // Identifiers are compared case-insensitively, and only the first matching reading
            // counts. A distance of 3.0 against a radius of 5.0 gives true, and later readings
            // with that identifier are ignored.
            if(it.beaconId.uppercase() == place.beaconId.uppercase()){
                return it.distance <= place.locationRadius
            }
        }

        return false
    }
 }
