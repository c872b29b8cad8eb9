/*
 * Builds an audio tour from stored items and makes it the active trip. All items are loaded in
 * descending weight order, each gets its titled sound multimedia and the string param picked by
 * beaconParamId, and items with no such sound are dropped. Each remaining item becomes an
 * AudioguidePlace numbered from 1 in that order. The places are then saved as trip 1 through the
 * injected AudioguideManager, and trip 1 is set as active.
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
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.framework.treespot_framework.repository.param.StringParamRepository
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.model.AudioType
import pl.norririo.library.audio_manager_library.model.AudioguidePlace
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.treespotaudioguide.R

/**
 * beaconParamId selects which string param holds each item's beacon value.
 */
class LoadBeaconAudioFromPlacesTask(private val beaconParamId: Int) : BackgroundTask(AudioguideTaskConstants.LOAD_WITH_BEACON_FROM_PLACES_TASK, true, false, false, false), KoinComponent {
    private val audioGuideManager by inject<AudioguideManager>()

    @Throws(InterruptedException::class)
    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        // Sorting by weight DESC fixes the order, and that order later becomes each place's
        // number.
        val audioPlaces = ItemRepository(ItemConverter()).simpleGetAndConvertItems(
                ItemSqlBuilder().withAllForItem().sortByWeight { SortOption.DESC(it) }.buildSql()
        ).map { item ->
            // Keep only sound files that have a title
            item.multimediaList = MultimediaRepository().simpleLoadMultimedias(item.id, MultimediaRepository.multimediaSqlBuilder).filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }
            // Pairs the item with its beacon value, which is null when the item has no such param.
            item to StringParamRepository().simpleLoadParam(item.id, beaconParamId)?.value
        }.filter { it.first.multimediaList.isNotEmpty() }.mapIndexed { index, pair ->
            val beacon = pair.second ?: ""
            val radius = AudioGuideBackgroundTaskConstants.getBeaconLocationRadius(beacon)
            // The filter repeats the sound-and-title check from the mapping step, so first() finds
            // a match for every item kept; sound id 7 gives baseUrl + "/media/get/7". Place
            // numbers start at 1, so index 0 gives 1.
            AudioguidePlace(
                    AudioType.URL, BaseTreespotApplication.manager.baseUrl + "/media/get/" + pair.first.multimediaList.filter { m -> m.type == MultimediaType.SOUND }.filter { m -> m.title.length > 0 }.first().id,
                    pair.first.name, pair.first.id, index + 1, pair.first.latitude, pair.first.longitude, beacon, radius
            )
        }

        // runBlocking holds this task's thread until the trip is stored, so the active id is set
        // only after the save returns.
        runBlocking {
            audioGuideManager.Database().addAudioTrip(
                    1,
                    BaseTreespotApplication.getString(R.string.audio_guide),
                    audioPlaces
            )
            // Must equal the trip id passed to addAudioTrip above.
            AudioGuidePreferences.activeTripId = 1
        }
    }

}
