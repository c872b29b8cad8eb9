/*
 * Runs BackgroundTaskService against a local server holding one sound row, its mp3 and a
 * modification time, and checks the list of titles that runStartedService returns. Tasks put with
 * 100, 80, 60, 1 and 120 run as 60, 80, 100 and 120, with the audio task, put with 1, last, after
 * the update.
 */
package pl.norririo.framework.core.taskSystem

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants.*
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.treespot.stary_sacz.runStartedService
import pl.norririo.treespot.stary_sacz.service.BackgroundTaskService
import server.LocalServerRule
import server.table

@RunWith(RobolectricTestRunner::class)
class NotificationExecuteBackgroundTaskServiceTest {

    @get:Rule
    val server = LocalServerRule()

    @Test
    fun tasksRunLowestNumberFirstAtEachNumberPutAndTheOfflineDataAfterTheUpdate() {
        // Multimedia row 101 of type SOUND matches the file media/get/101.mp3 written below.
        server.write("database_38.json", listOf(table("multimedia", "id,item_id,type", listOf(101, 1, "SOUND")),
            table("multimedia_translation", "multimedia_id,lang,title", listOf(101, "pl", "Rynek"))))
        server.write("media/get/101.mp3", "sound")
        // Time 1 is newer than the 0 that a fresh database records, so the update task downloads
        // instead of finding the data up to date.
        server.write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 1))
        // The database is created before the service runs its update on it.
        TreespotDatabaseManager.createDatabase()
        // As a settings update with the sounds kept offline, then the routes put again as the splash does.
        BackgroundTaskService.start(RuntimeEnvironment.getApplication(), Bundle().putServiceTask(CREATE_BASE_ROUTER_TASK, 100)
            .putServiceTask(LOAD_GPX_FILES, 80).putServiceTask(UPDATE_DATABASE_TASK, 60).putServiceTask(DOWNLOAD_AUDIO_TASK, 1)
            .putServiceTask(LOAD_GPX_FILES, 120))
        // The new row's sound is downloaded only after the update.
        assertEquals(listOf("Updating the database", "Loading the routes", "Preparing the routes", "Loading the routes", "Downloading the audio guide"), runStartedService())
        // Closes the database that createDatabase opened.
        TreespotDatabaseManager.currentDatabase.close()
    }
}
