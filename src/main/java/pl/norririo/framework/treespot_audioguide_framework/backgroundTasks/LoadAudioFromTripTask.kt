/*
 * Turns the places of one trip into a numbered audioguide tour and saves it as the active audio
 * trip. The trip's places are read in weight order, and each place gets its multimedia loaded and
 * narrowed to titled sounds. Places left with no sound are dropped. The rest become URL-based
 * AudioguidePlace stops, which the injected AudioguideManager stores under the trip id before the
 * preference is updated.
 */
package pl.norririo.framework.treespot_audioguide_framework.backgroundTasks

import kotlinx.coroutines.runBlocking

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.model.AudioType
import pl.norririo.library.audio_manager_library.model.AudioguidePlace
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.treespotaudioguide.R

class LoadAudioFromTripTask(private val tripId: Int) : BackgroundTask(AudioguideTaskConstants.LOAD_FROM_TRIP_TASK, true, false, false, false), KoinComponent {
    /**
     * Resolved by Koin the first time it is used, which happens in doExecute.
     */
    private val audioGuideManager: AudioguideManager by inject()

    @Throws(InterruptedException::class)
    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        // Descending weight sets the stop order, so the heaviest place becomes stop 1.
        val sqlBuilder = ConnectedItem.PlacesOnTrip().getSqlBuilder(tripId).withAllForItem().sortByWeight { SortOption.DESC(it) }
        // Keep only titled sound multimedia for every place on the trip
        val places = ItemRepository(ItemConverter()).simpleGetAndConvertItems(sqlBuilder.buildSql()).map {
            // Runs a separate multimedia query for each place returned by the item query.
            val multimedias = MultimediaRepository().simpleLoadMultimedias(it.id, MultimediaRepository.multimediaSqlBuilder)
            it.multimediaList = multimedias.filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }
            it
        }

        // Dropping places before mapIndexed keeps stop numbers without gaps: if the middle of
        // three places has no sound, the last becomes stop 2. The list is already filtered and
        // non-empty, so first() finds an element and the URL ends with that sound's id.
        val audioPlaces = places.filter { it.multimediaList.isNotEmpty() }.mapIndexed { index, place ->
            AudioguidePlace(AudioType.URL, BaseTreespotApplication.manager.baseUrl + "/media/get/" + place.multimediaList
                    .filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }.first().id, place.name, place.id, index + 1, place.latitude, place.longitude, locationRadius = AudioGuideBackgroundTaskConstants.placeLocationRadius,
                    nearBeaconIds = "")
        }
        // Blocks this worker thread until the database write finishes, so the active trip id is
        // set only after addAudioTrip returns.
        runBlocking {
            audioGuideManager.Database().addAudioTrip(tripId, BaseTreespotApplication.getString(R.string.audio_guide), audioPlaces)
            AudioGuidePreferences.activeTripId = tripId
        }
    }

}
