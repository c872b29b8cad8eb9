/*
 * Exercises TreespotDatabaseManager and QuestDatabaseManager against a local server. The test
 * creates both databases, fills them on the first update, and skips the download when the server's
 * modification time is unchanged. A changed time replaces the tables sent while keeping app-only
 * tables. A missing data file fails the update without moving the recorded time, and a recreated
 * database starts again from time 0.
 */
package pl.norririo.framework.core_database.databaseManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import server.LocalServerRule
import server.table
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DatabaseManagersTest {

    @get:Rule
    val server = LocalServerRule()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the first column of every row as a string. The sequence stops at the first moveToNext
     * that returns false, and use closes the cursor.
     */
    private fun AbstractDatabaseManager.strings(sql: String): List<String> = currentDatabase.useDatabase { helper ->
        helper.readableDatabase.rawQuery(sql, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }
    }

    /**
     * Both times go into modified_at.json; the quest time stays 5, so between steps only the main
     * database's time varies.
     */
    private fun writeServerData(time: Long, placeName: String) {
        server.write("modified_at.json", mapOf("lastModifiedQuestTime" to 5, "lastModifiedDatabaseTime" to time))
        server.write("database_38.json", listOf(
            table("item", "id,type", listOf(1, "PLACE")),
            table("item_translation", "item_id,lang,name", listOf(1, "pl", placeName))
        ))
        // The area column is given as a map, and the first assertion expects it stored as JSON
        // text.
        server.write("quest.json", listOf(
            table("quest", "id,online", listOf(1, true)),
            table("quest_game", "id,quest_id,area", listOf(1, 1, mapOf("type" to 1, "radius" to 50)))
        ))
    }

    @Test
    fun managersMakeTheDatabasesFillThemAndDownloadOnlyWhatIsNewer() {
        writeServerData(time = 7, placeName = "Rynek")
        TreespotDatabaseManager.createDatabase()
        QuestDatabaseManager.createDatabase()
        // Time 7 is newer than the 0 of freshly created databases, so both updates download.
        assertEquals(DatabaseFetchResult.DataFetchSuccess, TreespotDatabaseManager.updateDatabase())
        assertEquals(DatabaseFetchResult.DataFetchSuccess, QuestDatabaseManager.updateDatabase())
        // JSON objects and booleans are stored as text and 1.
        assertEquals(listOf("1|{\"type\":1,\"radius\":50}"),
            QuestDatabaseManager.strings("SELECT online || '|' || area FROM quest JOIN quest_game ON quest.id = quest_game.quest_id"))

        // The same server time: nothing is downloaded, though the server's rows changed.
        writeServerData(time = 7, placeName = "Market Square")
        // A planner row written only locally; a later step checks that it survives a full update.
        TreespotDatabaseManager.currentDatabase.useDatabase { it.writableDatabase.execSQL("INSERT INTO planner (item_id) VALUES (1)") }
        assertEquals(DatabaseFetchResult.UpToDate, TreespotDatabaseManager.updateDatabase())
        assertEquals(DatabaseFetchResult.UpToDate, QuestDatabaseManager.updateDatabase())
        // Still the first name, so no download happened despite the server's new row.
        assertEquals(listOf("Rynek"), TreespotDatabaseManager.strings("SELECT name FROM item_translation"))

        // Another time: the tables sent are replaced; the planner, which only the app writes, stays.
        writeServerData(time = 8, placeName = "Market Square")
        // Time 8 is newer than the recorded 7, so the data is downloaded again.
        assertEquals(DatabaseFetchResult.DataFetchSuccess, TreespotDatabaseManager.updateDatabase())
        assertEquals(listOf("Market Square"), TreespotDatabaseManager.strings("SELECT name FROM item_translation"))
        // The planner row added earlier is still there, since planner is not among the tables the
        // server sends.
        assertEquals(listOf("1"), TreespotDatabaseManager.strings("SELECT item_id FROM planner"))

        // A data file the server lacks: the update fails, the recorded time stays.
        writeServerData(time = 9, placeName = "Market Square")
        // Time 9 is newer than 8, so the update tries to download and fails on the missing file.
        File(server.dataDir, "database_38.json").delete()
        assertTrue(TreespotDatabaseManager.updateDatabase() is DatabaseFetchResult.Failure)
        // The recorded time is still 8, so a later update would try time 9 again.
        assertEquals(8L, TreespotDatabaseManager.memory.lastModifiedDatabaseTime)

        // A database made anew (e.g. wiped) holds no server data, so the next update downloads.
        TreespotDatabaseManager.currentDatabase.close()
        // The database file is deleted only after it has been closed; createDatabase then makes a
        // new one.
        app.deleteDatabase("treespot.db")
        TreespotDatabaseManager.createDatabase()
        // A new database records time 0, so any server time above 0 triggers a download.
        assertEquals(0L, TreespotDatabaseManager.memory.lastModifiedDatabaseTime)
        TreespotDatabaseManager.currentDatabase.close()
        // Both databases are closed at the end of the test.
        QuestDatabaseManager.currentDatabase.close()
    }
}
