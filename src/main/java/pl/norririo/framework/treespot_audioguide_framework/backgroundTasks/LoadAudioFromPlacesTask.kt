/*
 * Builds an audio guide trip from database items. It loads every item sorted by weight, keeps
 * those with a titled SOUND multimedia entry, and maps each to an AudioguidePlace. Each place's
 * URL points to that item's first such sound. The places are stored as trip 1 through
 * AudioguideManager, and trip 1 is then marked active. Everything runs synchronously inside
 * doExecute, and neither receiver nor errorReceiver is ever called.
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
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.model.AudioType
import pl.norririo.library.audio_manager_library.model.AudioguidePlace
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.treespotaudioguide.R

class LoadAudioFromPlacesTask : BackgroundTask(AudioguideTaskConstants.LOAD_FROM_PLACES_TASK, true, false, false, false), KoinComponent
{
    // Resolved lazily from Koin on first access inside doExecute.
    private val audioGuideManager: AudioguideManager by inject()

    @Throws(InterruptedException::class)
    override fun doExecute(
        receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit
    )
    {
        // Heaviest items come first, and that order later becomes the place numbering.
        val itemsSqlBuilder = ItemSqlBuilder().withAllForItem()
            .sortByWeight { SortOption.DESC(it) }

        val items = ItemRepository(ItemConverter()).simpleGetAndConvertItems(itemsSqlBuilder.buildSql())

        // Overwrites each item's multimediaList in place, leaving only SOUND entries with
        // non-empty titles.
        items.forEach { item ->
            val loadedMultimedias = MultimediaRepository().simpleLoadMultimedias(item.id, MultimediaRepository.multimediaSqlBuilder)

            item.multimediaList = loadedMultimedias.filter { it.type == MultimediaType.SOUND }
                .filter { it.title.isNotEmpty() }
        }

        // Dropping items with no playable sound guarantees that the first() call below finds an
        // element.
        val filteredItems = items.filter { it.multimediaList.isNotEmpty() }

        // Places are numbered from 1 in weight order, so the third kept item gets position 3.
        val audioPlaces = filteredItems.mapIndexed { index, item ->
            AudioguidePlace(
                AudioType.URL,
                BaseTreespotApplication.manager.baseUrl +
                        "/media/get/" +
                        item.multimediaList.filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }
                            .first().id,
                item.name,
                item.id,
                index + 1,
                item.latitude,
                item.longitude,
                "",
                AudioGuideBackgroundTaskConstants.placeLocationRadius
            )
        }

        // runBlocking holds this background thread until the trip is written, so the active id is
        // set afterwards.
        runBlocking {
            audioGuideManager.Database().addAudioTrip(
                1,
                BaseTreespotApplication.getString(R.string.audio_guide),
                audioPlaces
            )
        }

        // Must match the trip id passed to addAudioTrip above.
        AudioGuidePreferences.activeTripId = 1
    }
}
