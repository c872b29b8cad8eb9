/*
 * Seeds the database with the sample items and two sound multimedia, only one of them titled. It
 * then checks the planner and the download tasks through the repositories and data providers the
 * screens use. The local server serves the files the tasks fetch. Map tiles are partly written to
 * the map folder beforehand, so the providers' cached and total counts can be compared.
 */
package pl.norririo.framework.treespot_framework

import android.os.Bundle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.backgroundTasks.TreespotTaskProvider
import pl.norririo.framework.treespot_framework.converters.*
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.repository.*
import pl.norririo.framework.treespot_framework.settings.offlineDataProviders.*
import pl.norririo.treespot.stary_sacz.ApplicationSettings
import server.LocalServerRule
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TreespotDataTest {

    @get:Rule
    val server = LocalServerRule()

    /**
     * Loads the builder's items through the repository and returns the names from its first
     * emission.
     */
    private fun names(builder: ItemSqlBuilder) =
        ItemRepository(SimpleItemConverter()).loadItems(builder).blockingFirst().map { it.name }

    /**
     * Runs a task and collects every state it reports; an error callback fails the test.
     */
    private fun run(task: BackgroundTask) =
        mutableListOf<TaskState>().also { states -> task.doExecute({ states += it }, { throw AssertionError(it) }) }

    @Before
    fun fillDatabase() {
        insertSampleItems()
        insert("multimedia", "id" to 103, "item_id" to 2, "type" to "SOUND", "ordinary" to 1)
        insert("multimedia", "id" to 101, "item_id" to 1, "type" to "SOUND", "ordinary" to 1)
        insert("multimedia_translation", "multimedia_id" to 103, "lang" to "pl", "title" to "Klasztor Klarysek")
    }

    @Test
    fun plannerAddsRemovesAndReportsItems() {
        // awaitCount(1) waits for the first value, which is false because item 2 is not in the
        // planner yet.
        val states = PlannerManager.observeItem(2).test().awaitCount(1)
        PlannerManager.addToPlanner(2)
        PlannerManager.addToPlanner(3)
        PlannerManager.addToPlanner(2)
        // Trace: false at first, true on adding 2, nothing for 3, true again on the second add,
        // and false on removal.
        PlannerManager.removeFromPlanner(2)
        // Only the item's own changes; added again, it is there once.
        assertEquals(listOf(false, true, true, false), states.values())
        assertEquals(listOf(true, false), listOf(3, 2).map { PlannerRepository().isInPlanner(SimpleItem(it)).blockingGet() })
        // After the removal only item 3 is left.
        assertEquals(listOf("Muzeum"), names(PlannerRepository().getSqlBuilder().withSimple()))
    }

    @Test
    fun tasksFillWhatTheScreensRead() {
        server.write("media/get/103.mp3", "sound")
        val tiles = ApplicationSettings.run { OfflineMapDataProvider.tiles(offlineMapsBounds, minOfflineMapsZoom, maxOfflineMapsZoom) }
        // The app's area has 1537 tiles: all but two are kept already, the server has one of those.
        val mapFolder = File(BaseTreespotApplication.fileSettings.getFileProvider(FileType.MAP).path).apply { mkdirs() }
        // Tiles 0 and 1 are missing locally; only tile 1 is on the server, so tile 0 stays
        // missing.
        tiles.drop(2).forEach { File(mapFolder, it.fileName).writeText("tile") }
        tiles[1].run { server.write("media/map/$zoom/$x/$y.png", "tile") }
        val provider = TreespotTaskProvider()
        // single fails unless exactly one task has the key.
        fun task(key: TreespotTaskConstants) = provider.tasks.single { it.task == key }

        // Titled sounds and the map area's tiles, as the settings count them; a missing tile is skipped.
        val audio = AudioDataProvider()
        // Each pair is cached, then total; only sound 103 has a title, and its file is not kept
        // yet.
        assertEquals(0 to 1, runBlocking { audio.loadCachedFilesSize() to audio.loadTotalFilesSize() })
        assertEquals(100, run(task(TreespotTaskConstants.DOWNLOAD_AUDIO_TASK)).last().progress)
        assertEquals(1 to 1, runBlocking { audio.loadCachedFilesSize() to audio.loadTotalFilesSize() })
        run(provider.getDownloadMapTask(Bundle().apply {
            putParcelable("offlineMapsBounds", ApplicationSettings.offlineMapsBounds)
            putSerializable("minOfflineMapsZoom", ApplicationSettings.minOfflineMapsZoom)
            putSerializable("maxOfflineMapsZoom", ApplicationSettings.maxOfflineMapsZoom)
        }))
        val map = OfflineMapDataProvider()
        // After the task every tile but tile 0 is kept.
        assertEquals(tiles.size - 1 to tiles.size, runBlocking { map.loadCachedFilesSize() to map.loadTotalFilesSize() })
    }
}
