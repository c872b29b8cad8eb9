/*
 * Builds an audioguide trip from the places on a trip and stores it locally. The places come from
 * the database, heaviest weight first. For each place the task loads its sound files that have a
 * non-empty title and the value of one string parameter, taken as its beacon ids. Places without
 * such a sound are dropped. The rest become numbered AudioguidePlace entries that point at the
 * server's media URL and are saved under the trip id, and that trip is then set as active.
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
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.framework.treespot_framework.repository.param.StringParamRepository
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.model.AudioType
import pl.norririo.library.audio_manager_library.model.AudioguidePlace
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.treespotaudioguide.R

class LoadBeaconAudioFromTripTask(private val tripId: Int, private val beaconParamId: Int) :
    BackgroundTask(
        AudioguideTaskConstants.LOAD_WITH_BEACON_FROM_TRIP_TASK, true, false, false, false
    ), KoinComponent {

    private val audioGuideManager: AudioguideManager by inject()


    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (error: TaskServiceState.ERROR) -> Unit) {
        val builderItems = ConnectedItem.PlacesOnTrip()
            .getSqlBuilder(tripId).withAllForItem()
            .sortByWeight { SortOption.DESC(it) }
        val items = ItemRepository(ItemConverter()).simpleGetAndConvertItems(
            builderItems.buildSql()
        )

        // Each item is paired with its beacon parameter value, which is null when the repository
        // finds no such parameter for the item.
        val paramsForItems = mutableListOf<Pair<Item, String?>>()
        // Each item costs two extra queries, one for its multimedia and one for its parameter.
        items.forEach { item: Item ->
            item.multimediaList = MultimediaRepository()
                .simpleLoadMultimedias(item.id, MultimediaRepository.multimediaSqlBuilder)
                .filter { it.type == MultimediaType.SOUND }
                .filter { it.title.isNotEmpty() }
            paramsForItems.add(
                Pair(
                    item,
                    StringParamRepository().simpleLoadParam(item.id, beaconParamId)?.value
                )
            )
        }

        // The filter runs before mapIndexed, so sortNumber counts only the kept places and keeps
        // the weight order. For example, if A, B and C come in that order and B has no titled
        // sound, A gets 1 and C gets 2.
        val places =  paramsForItems.filter { it.first.multimediaList.isNotEmpty() }.mapIndexed { index: Int, pair: Pair<Item, String?> ->
            val beaconId = pair.second ?: ""
            val radius = AudioGuideBackgroundTaskConstants.getBeaconLocationRadius(beaconId)
            // first cannot come up empty here, because the list holds only titled sounds and the
            // filter above left out items whose list was empty.
            val audio = pair.first.multimediaList.filter { it.type == MultimediaType.SOUND }.first { it.title.isNotEmpty() }
            val url =
                BaseTreespotApplication.manager.baseUrl + "/media/get/" + audio.id
            AudioguidePlace(
                type = AudioType.URL,
                audioSrc = url,
                name = pair.first.name,
                locationApiId = pair.first.id,
                sortNumber = index+1,
                latitude = pair.first.latitude,
                longitude = pair.first.longitude,
                nearBeaconIds = beaconId,
                locationRadius = radius
            )
        }

        // runBlocking holds the task's thread until the trip is saved, so the active trip id is
        // set only after addAudioTrip returns.
        runBlocking {
            val db = audioGuideManager.Database()
            db.addAudioTrip(tripId, BaseTreespotApplication.getString(R.string.audio_guide), places)
            AudioGuidePreferences.activeTripId = tripId
        }
    }

}
