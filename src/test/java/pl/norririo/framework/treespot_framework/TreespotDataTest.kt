package pl.norririo.framework.treespot_framework

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.backgroundTasks.TreespotTaskProvider
import pl.norririo.framework.treespot_framework.converters.*
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.*
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.repository.*
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.framework.treespot_framework.repository.param.*
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.*
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory.Tasks
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory.prepareSqlBuilder
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.stary_sacz.ApplicationSettings
import server.LocalServerRule
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TreespotDataTest {

    @get:Rule
    val server = LocalServerRule()

    private fun names(builder: ItemSqlBuilder) =
        ItemRepository(SimpleItemConverter()).loadItems(builder).blockingFirst().map { it.name }

    private fun run(task: BackgroundTask) =
        mutableListOf<TaskState>().also { states -> task.doExecute({ states += it }, { throw AssertionError(it) }) }

    @Before
    fun fillDatabase() {
        insertSampleItems()
        insert("multimedia", "id" to 102, "item_id" to 2, "type" to "PHOTO", "ordinary" to 2)
        insert("multimedia", "id" to 103, "item_id" to 2, "type" to "SOUND", "ordinary" to 1)
        insert("multimedia", "id" to 101, "item_id" to 1, "type" to "SOUND", "ordinary" to 1)
        insert("multimedia_translation", "multimedia_id" to 103, "lang" to "pl", "title" to "Klasztor Klarysek")
        insert("enum_param", "item_id" to 2, "param_id" to 1, "lang" to "en", "name" to "Poland", "value" to "PL")
        insert("enum_param", "item_id" to 2, "param_id" to 1, "lang" to "pl", "name" to "Polska", "value" to "PL")
        insert("string_param", "item_id" to 2, "param_id" to 2, "value" to "beacon/1/2")
    }

    @Test
    fun repositoriesGiveTheConvertedItemsOfTheBuildersFilters() {
        assertEquals(listOf("Szlak"), names(ItemSqlBuilder().withSimple().filterByType { FilterOption.EQ(it, "TRIP") }))
        // Linked items: a place's trips (not its event), an event's place, a trip's places.
        assertEquals(listOf("Szlak"), names(ConnectedItem.TripsOnItem().getSqlBuilder(2)))
        assertEquals(listOf("Klasztor"), names(ConnectedItem.PlaceOfEvent().getSqlBuilder(5)))
        assertEquals(setOf("Klasztor", "Rynek"), names(ConnectedItem.PlacesOnTrip().getSqlBuilder(4)).toSet())
        // The list screens' tasks; category -1 stands for every category.
        val places = Bundle().putCategoryType(CategoryType.PLACE).putCategoryId(-1).putTask(Tasks.LOAD_BY_CATEGORY_TYPE).putTask(Tasks.LOAD_BY_CATEGORY_ID)
        assertEquals(listOf("Rynek", "Klasztor", "Muzeum"), names(prepareSqlBuilder(places, ItemSqlBuilder().withSimple())))
        assertEquals(listOf("Muzeum"), names(prepareSqlBuilder(Bundle().putCategoryId(3).putTask(Tasks.LOAD_BY_CATEGORY_ID), ItemSqlBuilder().withSimple())))

        val item = ItemRepository(ItemConverter()).simpleGetAndConvertItems(
            ItemSqlBuilder().withAllForItem().filterById { FilterOption.EQ(it, 2) }.buildSql()).single()
        assertEquals(listOf("Klasztor", "<p>Klasztor</p>", "Plac św. Kingi 1", "Stary Sącz", CategoryType.PLACE, LatLng(49.5607, 20.6391)),
            listOf(item.name, item.description, item.address, item.city, item.categoryType, item.position))
        // Multimedia in their order, titled in the current language; params.
        assertEquals(listOf(103 to "Klasztor Klarysek", 102 to ""),
            MultimediaRepository().simpleLoadMultimedias(2, MultimediaRepository.multimediaSqlBuilder).map { it.id to it.title })
        assertEquals("Polska", EnumParamRepository().loadParam(2, 1).blockingGet()?.name)
        assertNull(EnumParamRepository().loadParam(3, 1).blockingGet())
        assertEquals("beacon/1/2", StringParamRepository().simpleLoadParam(2, 2)?.value)
    }

    @Test
    fun plannerAddsRemovesAndReportsItems() {
        val states = PlannerManager.observeItem(2).test().awaitCount(1)
        PlannerManager.addToPlanner(2)
        PlannerManager.addToPlanner(3)
        PlannerManager.addToPlanner(2)
        PlannerManager.removeFromPlanner(2)
        // Only the item's own changes; added again, it is there once.
        assertEquals(listOf(false, true, true, false), states.values())
        assertEquals(listOf(true, false), listOf(3, 2).map { PlannerRepository().isInPlanner(SimpleItem(it)).blockingGet() })
        assertEquals(listOf("Muzeum"), names(PlannerRepository().getSqlBuilder().withSimple()))
    }

    @Test
    fun tasksFillWhatTheScreensRead() {
        server.write("media/get/103.mp3", "sound")
        val tiles = ApplicationSettings.run { OfflineMapDataProvider.tiles(offlineMapsBounds, minOfflineMapsZoom, maxOfflineMapsZoom) }
        // The app's area has 1537 tiles: all but two are kept already, the server has one of those.
        val mapFolder = File(BaseTreespotApplication.fileSettings.getFileProvider(FileType.MAP).path).apply { mkdirs() }
        tiles.drop(2).forEach { File(mapFolder, it.fileName).writeText("tile") }
        tiles[1].run { server.write("media/map/$zoom/$x/$y.png", "tile") }
        val provider = TreespotTaskProvider()
        fun task(key: TreespotTaskConstants) = provider.tasks.single { it.task == key }

        // Titled sounds and the map area's tiles, as the settings count them; a missing tile is skipped.
        val audio = AudioDataProvider()
        assertEquals(0 to 1, runBlocking { audio.loadCachedFilesSize() to audio.loadTotalFilesSize() })
        assertEquals(100, run(task(TreespotTaskConstants.DOWNLOAD_AUDIO_TASK)).last().progress)
        assertEquals(1 to 1, runBlocking { audio.loadCachedFilesSize() to audio.loadTotalFilesSize() })
        run(provider.getDownloadMapTask(Bundle().apply {
            putParcelable("offlineMapsBounds", ApplicationSettings.offlineMapsBounds)
            putSerializable("minOfflineMapsZoom", ApplicationSettings.minOfflineMapsZoom)
            putSerializable("maxOfflineMapsZoom", ApplicationSettings.maxOfflineMapsZoom)
        }))
        val map = OfflineMapDataProvider()
        assertEquals(tiles.size - 1 to tiles.size, runBlocking { map.loadCachedFilesSize() to map.loadTotalFilesSize() })
    }
}
