/*
 * Drives the settings screen under Robolectric against the local server that LocalServerRule runs,
 * covering its database-state text, the Wi-Fi switch and about link, the offline-data rows and the
 * map-area download. Each test writes server data or files first, then opens the activity with
 * openSettings and acts through the click helper. Services the screen asks for are read back with
 * startedTasks, or run to the end with runStartedService from the stary_sacz test helpers, before
 * their effects are asserted.
 */
package pl.norririo.treespot.application_settings

import android.app.Application
import android.content.Intent
import android.database.DatabaseUtils
import android.net.ConnectivityManager
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import java.io.File
import library.admistad.pl.map_library.MapView.SafeMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.norririo.framework.core.extensions.getServiceTasks
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants.*
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants.DOWNLOAD_QUEST_PICTURES_TASK
import pl.norririo.treespot.application_basic.screen.general.AboutAppActivity
import pl.norririo.treespot.application_settings.map_area.MapAreaActivity
import pl.norririo.treespot.stary_sacz.holdNewerQuestsOnly
import pl.norririo.treespot.stary_sacz.runStartedService
import server.LocalServer
import server.LocalServerRule
import server.table

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * The annotation goes on the property's getter, which is where JUnit looks for a Kotlin rule;
     * before each test the rule starts the server and sets the server property, and after it stops
     * the server and deletes its data folder.
     */
    @get:Rule
    val server = LocalServerRule()

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Resolves the folder the app keeps files of this type in, from the path its file provider
     * reports; tests put sample files there and check that it is gone after a delete.
     */
    private fun folder(type: FileType) = File(TreespotFileSettings.getFileProvider(type).path)

    /** Opened as the navigator opens it. */
    private fun openSettings() = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()

    /**
     * Returns the text as a String so it can be compared with == against the expected texts.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        // The condition is always true, so this wait gives the click's posted main-thread work a
        // turn before the caller asserts anything.
        awaitMain { true }
    }

    /**
     * nextStartedService hands out an intent only once, so each call sees only services started
     * after the previous call; it returns null when none was started, and the offline check relies
     * on that.
     */
    private fun startedTasks() = shadowOf(app).nextStartedService?.extras?.getServiceTasks()?.toMap()?.keys

    @Test
    fun showsTheServersDatabaseStateUpdatesThroughTheServiceKeepsTheWifiSwitchLinksAboutAndOffersARetryWithoutTheServer() {
        // Only the quests are newer on the server.
        server.holdNewerQuestsOnly()
        val settings = openSettings().window.decorView
        // With the app at time 7 and the server's quests at 8, the screen must offer an update.
        awaitMain { settings.text(R.id.info_text) == "Zaktualizuj bazę danych." }
        settings.click(R.id.action_button)
        // The click only starts the service, and runStartedService runs it until idle; only after
        // that is quest 3 in the quest database.
        runStartedService()
        // 3 is the id of the one quest that holdNewerQuestsOnly writes to quest.json.
        assertEquals(3L, DatabaseUtils.longForQuery(QuestDatabaseManager.currentDatabase.readableDatabase, "SELECT id FROM quest", null))
        awaitMain { settings.text(R.id.info_text) == "Baza danych jest aktualna." }

        settings.click(R.id.over_wifi)
        // Toggling the switch is stored in the synchronization preferences, and the reopened
        // screen reads it back from there.
        assertTrue(SynchronizationPreferences(app).synchronizeOverWifiOnly())
        settings.click(R.id.about_app)
        assertEquals(AboutAppActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Reopened without the server: the switch as it was left, and the check ends in an error the user can retry.
        LocalServer.stop()
        val reopened = openSettings()
        // This is a new activity instance, so the checked switch must come from the stored
        // preference.
        assertTrue(reopened.findViewById<Switch>(R.id.over_wifi).isChecked)
        awaitMain { reopened.window.decorView.text(R.id.action_button) == app.getString(R.string.try_again) }
    }

    @Test
    fun aRecreatedViewStillShowsTheDatabaseState() {
        val settings = openSettings()
        // A lambda, so that each call looks the view up again; the fragment's views are replaced
        // when it is reattached.
        val shown = { settings.window.decorView.text(R.id.info_text) }
        awaitMain { shown().isNotEmpty() }
        val before = shown()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_container)!!
        // Detaching destroys the fragment's view but keeps the fragment; commitNow runs each
        // transaction at once, so the attach finds the detach already done.
        settings.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        settings.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The recreated view has to arrive at the same state text that was shown before.
        awaitMain(5) { shown() == before }
    }

    @Test
    fun rowsShowTheirSizeDownloadThroughTheServiceAndDelete() {
        // A single SOUND multimedia row, id 1, with a Polish title, which makes the one recording
        // the audio row counts.
        server.write("database_38.json", listOf(table("multimedia", "id,item_id,type", listOf(1, 1, "SOUND")),
            table("multimedia_translation", "multimedia_id,lang,title", listOf(1, "pl", "Rynek"))))
        server.write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 1))
        TreespotDatabaseManager.createDatabase()
        // The database is filled from the server before the screen opens, so the audio row finds
        // its one recording.
        TreespotDatabaseManager.updateDatabase()
        // Glide is a process-wide singleton: drop the one an earlier test's application made.
        Glide.tearDown()
        File(Glide.getPhotoCacheDir(app), "photo").writeBytes(ByteArray(1024 * 1024))
        // 2 × 1024 × 1024 bytes, named after multimedia id 1, gives the audio row 2.0 MB.
        folder(FileType.AUDIO).apply { mkdirs() }.resolve("1.mp3").writeBytes(ByteArray(2 * 1024 * 1024))
        folder(FileType.QUEST).apply { mkdirs() }.resolve("1.jpg").writeBytes(ByteArray(1024 * 1024))
        val settings = openSettings()
        val rows = listOf(R.id.offline_photos, R.id.offline_audio, R.id.offline_quests).map { settings.findViewById<View>(it) }
        // As the expected texts show, 1024 × 1024 bytes displays as 1.0 MB, so the three rows read
        // 1.0, 2.0 and 1.0 MB.
        awaitMain { rows.map { it.text(R.id.offline_data_size) } == listOf("1.0 MB", "2.0 MB", "1.0 MB") }
        // The database's one sound and the one file, 1.mp3, give the expected 1 / 1.
        assertEquals("Downloaded recordings: 1 / 1", rows[1].text(R.id.offline_data_downloaded))

        rows[0].click(R.id.offline_data_synchronize)
        // One click on the photos row starts a single service that carries both the quest-picture
        // task and the picture task.
        assertEquals(setOf(DOWNLOAD_QUEST_PICTURES_TASK.key, DOWNLOAD_PICTURES_TASK.key), startedTasks())
        rows[1].click(R.id.offline_data_synchronize)
        assertEquals(setOf(DOWNLOAD_AUDIO_TASK.key), startedTasks())
        val preferences = SynchronizationPreferences(app)
        // Each download click also switches synchronization on for its data type.
        assertTrue(preferences.isSynchronizationOn(OfflineDataType.PHOTOS) && preferences.isSynchronizationOn(OfflineDataType.AUDIO))

        // The delete buttons of all three rows are clicked, including the quests row.
        rows.forEach { it.click(R.id.offline_data_delete) }
        awaitMain { rows.all { it.text(R.id.offline_data_size) == "0.0 MB" } }
        // Deleting removes the folders themselves, not just the files in them.
        assertFalse(folder(FileType.AUDIO).exists() || folder(FileType.QUEST).exists())
        // Deleting also switches off the synchronization that the downloads turned on.
        assertFalse(preferences.isSynchronizationOn(OfflineDataType.PHOTOS) || preferences.isSynchronizationOn(OfflineDataType.AUDIO))
    }

    @Test
    fun theMapRowShowsTheAreaThatItDownloadsAndWithoutNetworkTheScreenSaysSo() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.offline_maps).click(R.id.offline_data_synchronize)
        // The maps row starts no service; it opens MapAreaActivity, which is built from the intent
        // it started.
        val mapArea = Robolectric.buildActivity(MapAreaActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        lateinit var map: GoogleMap
        // The callback keeps the map so the wait below can read its camera.
        mapArea.findViewById<SafeMapView>(R.id.map_view).runOnMap { map = it }
        // The app's area is (50.0116, 19.8564)-(50.1046, 20.0828).
        awaitMain { map.cameraPosition.target.latitude in 50.01..50.11 && map.cameraPosition.target.longitude in 19.85..20.09 }
        // The download button starts the map task and closes the area screen.
        mapArea.window.decorView.click(R.id.download_map)
        assertEquals(setOf(DOWNLOAD_MAP_TASK.key), startedTasks())
        assertTrue(mapArea.isFinishing)

        // A null active network is what the screen's connection check sees as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        settings.findViewById<View>(R.id.offline_audio).click(R.id.offline_data_synchronize)
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        // No service was started, so startedTasks finds no intent and returns null.
        assertNull(startedTasks())
    }
}
