/*
 * Builds an audio trip from the items of one category and stores it as the active trip. Items are
 * queried by category, each gets its multimedia loaded and cut down to titled sounds, and items
 * left with none are dropped. Each remaining item becomes a numbered AudioguidePlace pointing at
 * its first sound's media URL. The list is then saved through AudioguideManager under the category
 * id, which also becomes the active trip id.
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
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.treespotaudioguide.R

internal class LoadAudioFromCategoryTask(
    private val audioguideCategoryId: Int
    ) : BackgroundTask(AudioguideTaskConstants.LOAD_FROM_CATEGORY_TASK, true, false, false, false), KoinComponent {

    /**
     * Resolved lazily through Koin on first access in doExecute.
     */
    private val audioGuideManager: AudioguideManager by inject()

    @Throws(InterruptedException::class)
    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {

        val itemRepository = ItemRepository(ItemConverter())
        // Selects items in any category equal to audioguideCategoryId, heaviest weight first; that
        // order sets the place numbers below.
        val sqlBuilder = ItemSqlBuilder()
            .withAllForItem()
            .filterByAnyCategoryId{ID -> FilterOption.EQ(ID, audioguideCategoryId)}
            .sortByWeight { SortOption.DESC(it) }

        val items = itemRepository.simpleGetAndConvertItems(sqlBuilder.buildSql())
        // Keep only titled sound multimedia for each item
        items.forEach { item ->
            val multimediaRepository = MultimediaRepository()
            // One query per item, so cost grows with the number of items.
            val multimedias = multimediaRepository.simpleLoadMultimedias(item.id, MultimediaRepository.multimediaSqlBuilder)
            item.multimediaList = multimedias.filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }
        }

        // Filtering happens before indexing, so numbers run without gaps: if the second of three
        // items has no titled sound, the third becomes place 2.
        val audioPlaces = items.filter { it.multimediaList.isNotEmpty() }.mapIndexed { idx, item ->
            AudioguidePlace(
                AudioType.URL,
                BaseTreespotApplication.manager.baseUrl + "/media/get/" + item.multimediaList.filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }.first().id,
                item.name,
                item.id,
                idx + 1,
                item.latitude,
                item.longitude,
                "",
                AudioGuideBackgroundTaskConstants.placeLocationRadius
            )
        }

        // runBlocking holds this thread until the trip is stored; activeTripId is set only after
        // addAudioTrip returns, so a throw leaves it unchanged.
        runBlocking {
            audioGuideManager.Database().addAudioTrip(audioguideCategoryId, BaseTreespotApplication.getString(R.string.audio_guide), audioPlaces)
            AudioGuidePreferences.activeTripId = audioguideCategoryId
        }
    }
}
