/*
 * Builds an audio trip for one category and stores it as the active trip. Items in the category
 * are queried in descending weight order. Each item gets its titled sound multimedia and a beacon
 * string param, and items with no such sound are dropped. The remaining items become numbered
 * AudioguidePlace entries, which are saved through the audioguide manager. The category id is then
 * recorded as the active trip id only after that save returns.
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
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.treespotaudioguide.R

/**
 * audioguideCategoryId is both the item filter and the id the trip is saved and activated under;
 * beaconParamId picks which string param holds an item's beacon ids.
 */
class LoadBeaconAudioFromCategoryTask (private val audioguideCategoryId : Int,
                                       private val beaconParamId : Int) :
    BackgroundTask(AudioguideTaskConstants.LOAD_WITH_BEACON_FROM_CATEGORY_TASK, true, false, false, false), KoinComponent {
    /**
     * Resolved lazily through Koin on first access inside doExecute.
     */
    private val audioGuideManager: AudioguideManager by inject()

    override fun doExecute(
        receiver: (TaskState) -> Unit,
        errorReceiver: (TaskServiceState.ERROR) -> Unit
    ) {
        //Load items
        val loader = ItemSqlBuilder()
            .withAllForItem()
            .filterByAnyCategoryId { FilterOption.EQ(it, audioguideCategoryId) }
            .sortByWeight { SortOption.DESC(it) }

        //Load items with sounds
        val repository = ItemRepository(ItemConverter())
        // One query fetches the items, then each item triggers two more queries (multimedia and
        // param), so ten items cost twenty extra loads.
        val items = repository.simpleGetAndConvertItems(loader.buildSql())
            .asSequence().map{
                val multimediaList = MultimediaRepository().simpleLoadMultimedias(it.id, MultimediaRepository.multimediaSqlBuilder)
                // Replaces the item's multimedia list so the later non-empty check and audioSrc
                // see only sound entries with a non-empty title.
                it.multimediaList  = multimediaList.filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }
                val beacon = StringParamRepository().simpleLoadParam(it.id, beaconParamId)
                // Beacon value is null when the item has no row for beaconParamId.
                it to beacon?.value
            }.asSequence().filter { it.first.multimediaList.isNotEmpty() }.toList()

        //Prepare places
        val places = ArrayList<AudioguidePlace>()
        // Indices come from the already filtered list, so sortNumber runs 1..n without gaps; three
        // kept items get 1, 2, 3 in weight order.
        items.forEachIndexed { index, pair ->
            val item = pair.first
            // A missing beacon becomes an empty string for both the radius lookup and
            // nearBeaconIds.
            val beacon = pair.second ?: ""
            val beaconLocationRadius = AudioGuideBackgroundTaskConstants.getBeaconLocationRadius(beacon)
            // audioSrc reuses the same sound filter as the loader, and the earlier non-empty
            // filter means first() has an element.
            places.add(AudioguidePlace(
                type = AudioType.URL,
                audioSrc = BaseTreespotApplication.manager.baseUrl + "/media/get/"+ item.multimediaList.filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }.first().id,
                name = item.name,
                locationApiId = item.id,
                sortNumber = index + 1,
                latitude = item.latitude,
                longitude = item.longitude,
                nearBeaconIds = beacon,
                locationRadius = beaconLocationRadius))
        }

        // Blocks the task thread until the trip is written, so the preference below is set
        // afterwards.
        runBlocking {
            audioGuideManager.Database().addAudioTrip(audioguideCategoryId, BaseTreespotApplication.getString(R.string.audio_guide), places )
        }
        AudioGuidePreferences.activeTripId = audioguideCategoryId
    }
}
