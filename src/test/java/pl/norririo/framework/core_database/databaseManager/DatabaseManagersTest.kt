package pl.norririo.framework.core_database.databaseManager

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_database.staticFactory.serverUrl
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.interferer.QuestPlayInterferer
import server.LocalServerRule
import server.table
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DatabaseManagersTest {

    @get:Rule
    val server = LocalServerRule()

    private val app = RuntimeEnvironment.getApplication()

    /** The managers as DatabaseSettings and App.initializeDatabaseMangers configure them. */
    private fun initializeMainManager() {
        TreespotDatabaseManager.initialize(DatabaseManagerInitializator(app, listOf(DatabaseConfiguration(
            interferers = mutableListOf<DatabaseInterferer>(PlannerInterferer),
            databaseUrl = "https://database-host.example/",
            databaseVersionId = 38
        ))))
    }

    private fun initializeQuestManager() {
        QuestDatabaseManager.initialize(DatabaseManagerInitializator(app, listOf(DatabaseConfiguration(
            databaseVersion = 6,
            databaseName = "quest_treespot.db",
            databaseStructureAssetName = "quest_structure.json",
            databaseConfigurationAssetName = "quest_database.json",
            databaseUrl = "http://content-server.example/",
            interferers = mutableListOf<DatabaseInterferer>(QuestPlayInterferer),
            databasePreferencesName = "quest_database_manager_preferences"
        ))))
    }

    private fun AbstractDatabaseManager.strings(sql: String): List<String> = currentDatabase.useDatabase { helper ->
        helper.readableDatabase.rawQuery(sql, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }
    }

    private fun writeServerData(time: Long, placeName: String) {
        server.write("modified_at.json", mapOf("lastModifiedQuestTime" to 5, "lastModifiedDatabaseTime" to time))
        server.write("database_38.json", listOf(
            table("item", "id,type,latitude", listOf(1, "PLACE", 49.56)),
            table("item_translation", "item_id,lang,name", listOf(1, "pl", placeName))
        ))
        server.write("quest.json", listOf(
            table("quest", "id,online", listOf(1, true)),
            table("quest_game", "id,quest_id,area", listOf(1, 1, mapOf("type" to 1, "radius" to 50)))
        ))
    }

    @Test
    fun managersMakeTheDatabasesFillThemAndDownloadOnlyWhatIsNewer() {
        writeServerData(time = 7, placeName = "Rynek")
        initializeMainManager()
        initializeQuestManager()
        TreespotDatabaseManager.createDatabase()
        QuestDatabaseManager.createDatabase()

        // Made from the structure assets and the interferers' ones, empty.
        val tables = "SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name"
        assertTrue(TreespotDatabaseManager.strings(tables).containsAll(listOf("category", "item", "multimedia", "planner")))
        assertTrue(QuestDatabaseManager.strings(tables).containsAll(listOf("quest", "quest_task", "quest_play", "quest_play_game")))
        assertEquals(listOf("0"), TreespotDatabaseManager.strings("SELECT COUNT(*) FROM item"))

        assertEquals(DatabaseFetchResult.DataFetchSuccess, TreespotDatabaseManager.updateDatabase())
        assertEquals(DatabaseFetchResult.DataFetchSuccess, QuestDatabaseManager.updateDatabase())
        assertEquals(listOf("Rynek"), TreespotDatabaseManager.strings("SELECT name FROM item_translation"))
        // Values keep their column's type; JSON objects and booleans are stored as text and 1.
        assertEquals(listOf("1|49.56"), TreespotDatabaseManager.strings("SELECT id || '|' || latitude FROM item"))
        assertEquals(listOf("1|{\"type\":1,\"radius\":50}"),
            QuestDatabaseManager.strings("SELECT online || '|' || area FROM quest JOIN quest_game ON quest.id = quest_game.quest_id"))
        assertEquals(7L, TreespotDatabaseManager.memory.lastModifiedDatabaseTime)
        assertEquals(5L, QuestDatabaseManager.memory.lastModifiedQuestTime)

        // The same server time: nothing is downloaded, though the server's rows changed.
        writeServerData(time = 7, placeName = "Market Square")
        TreespotDatabaseManager.currentDatabase.useDatabase { it.writableDatabase.execSQL("INSERT INTO planner (item_id) VALUES (1)") }
        assertEquals(DatabaseFetchResult.UpToDate, TreespotDatabaseManager.updateDatabase())
        assertEquals(DatabaseFetchResult.UpToDate, QuestDatabaseManager.updateDatabase())
        assertEquals(listOf("Rynek"), TreespotDatabaseManager.strings("SELECT name FROM item_translation"))

        // Another time: the tables sent are replaced; the planner, which only the app writes, stays.
        writeServerData(time = 8, placeName = "Market Square")
        assertEquals(DatabaseFetchResult.DataFetchSuccess, TreespotDatabaseManager.updateDatabase())
        assertEquals(listOf("Market Square"), TreespotDatabaseManager.strings("SELECT name FROM item_translation"))
        assertEquals(listOf("1"), TreespotDatabaseManager.strings("SELECT item_id FROM planner"))
        assertEquals(8L, TreespotDatabaseManager.memory.lastModifiedDatabaseTime)

        // A data file the server lacks: the update fails, the recorded time stays.
        writeServerData(time = 9, placeName = "Market Square")
        File(server.dataDir, "database_38.json").delete()
        assertTrue(TreespotDatabaseManager.updateDatabase() is DatabaseFetchResult.Failure)
        assertEquals(8L, TreespotDatabaseManager.memory.lastModifiedDatabaseTime)

        // A database made anew (e.g. wiped) holds no server data, so the next update downloads.
        TreespotDatabaseManager.currentDatabase.close()
        app.deleteDatabase("treespot.db")
        initializeMainManager()
        TreespotDatabaseManager.createDatabase()
        assertEquals(0L, TreespotDatabaseManager.memory.lastModifiedDatabaseTime)
        assertEquals(listOf("0"), TreespotDatabaseManager.strings("SELECT COUNT(*) FROM item"))
        TreespotDatabaseManager.currentDatabase.close()
        QuestDatabaseManager.currentDatabase.close()
    }

    @Test
    fun mediaIsServedByIdAtTheAppsOwnUrls() {
        val sound = byteArrayOf(1, 2, 3)
        server.write("media/get/101.mp3", String(sound))
        assertArrayEquals(sound, URL(serverUrl("https://database-host.example/") + "/media/get/101").readBytes())
        assertTrue(serverUrl("https://database-host.example/media/picture/3?size=SMALL").startsWith(server.url + "media/picture/3"))
    }
}
