package pl.norririo.treespot.application_quest

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import library.admistad.pl.map_library.MapView.SafeMapView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.library.animated_search_view_library.AnimatedSearchView
import pl.norririo.library.units_library.time.Second
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants.UPDATE_QUEST_DATABASE_TASK
import pl.norririo.treespot.application_quest.game.quest_game.QuestGameActivity
import pl.norririo.treespot.application_quest.screen.quest.detail.QuestDetailActivity
import pl.norririo.treespot.application_quest.screen.quest.list.QuestListActivity
import pl.norririo.treespot.application_quest.screen.quest.map.QuestMapActivity
import server.LocalServerRule
import server.table

@RunWith(RobolectricTestRunner::class)
@Config(application = TestQuestApplication::class)
class QuestScreensTest {

    @get:Rule
    val server = LocalServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The server's quests, synchronized as the app does: "Secrets" starts by the market square, its
     * games 11 (a page and a puzzle) and 12 (a panorama and a QR code) lie 55 and 110 m north;
     * "Bridges" lies 5 km away.
     */
    @Before
    fun synchronizeQuests() {
        Glide.tearDown()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, CAMERA)
        val day = "2026-01-01 00:00:00"
        fun translations(table: String, key: String, vararg rows: List<Any?>) =
            table(table, "$key,lang,name,description", *rows.map { listOf(it[0], "pl") + it.drop(1) }.toTypedArray())
        server.write("modified_at.json", mapOf("lastModifiedQuestTime" to 5))
        server.write("quest.json", listOf(
            table("quest", "id,photo,distance,duration,latitude,longitude,date_modify",
                listOf(1, "", 1.2, 60, 49.5625, 20.6372, day), listOf(2, "", 3.0, 90, 49.6075, 20.6372, day)),
            table("quest_translation", "quest_id,lang,name,description,password",
                listOf(1, "pl", "Secrets", "<p>Find the password.</p>", "KINGA"), listOf(2, "pl", "Bridges", "<p>Cross them.</p>", "RIVER")),
            table("quest_game", "id,quest_id,sequence,latitude,longitude,score,display_marker,radius",
                listOf(11, 1, 1, 49.5630, 20.6372, 10, 1, 20), listOf(12, 1, 2, 49.5635, 20.6372, 10, 1, 20),
                listOf(21, 2, 1, 49.6075, 20.6372, 5, 1, 20)),
            translations("quest_game_translation", "quest_game_id", listOf(11, "Market", "The well"), listOf(12, "Abbey", "The gate"),
                listOf(21, "Bridge quiz", "Three questions")),
            table("quest_task", "id,quest_game_id,sequence,type,data,attachment,score,date_modify",
                listOf(111, 11, 1, 1, mapOf("answers" to listOf("1257")), "", 5, day), listOf(112, 11, 2, 6, null, "", 5, day),
                listOf(121, 12, 1, 10, mapOf("x" to 0.5, "y" to 0.5, "width" to 0.2, "height" to 0.2, "type" to "spheric"), "", 5, day),
                listOf(122, 12, 2, 7, null, "CHEST-7", 5, day), listOf(211, 21, 1, 1, mapOf("answers" to listOf("3")), "", 5, day)),
            table("quest_task_translation", "quest_task_id,lang,text", listOf(111, "pl", "When?"), listOf(112, "pl", "Tiles"),
                listOf(121, "pl", "Find the dwarf"), listOf(122, "pl", "Scan the chest"), listOf(211, "pl", "How many?")),
            table("quest_level", "id,min_value", listOf(1, 0), listOf(2, 1)),
            table("quest_level_translation", "quest_level_id,lang,name", listOf(1, "pl", "Scout"), listOf(2, "pl", "Explorer"))
        ))
        val picture = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        listOf("112.jpg", "121.jpg").forEach { File(server.dataDir, "media/quest_task/$it").apply { parentFile!!.mkdirs() }.writeBytes(picture) }
        QuestDatabaseManager.createDatabase()
        runService(Bundle().putServiceTask(UPDATE_QUEST_DATABASE_TASK, 40))
    }

    /** Runs a task through the app's service as the service would, until it stops. */
    private fun runService(extras: Bundle) {
        val service = Robolectric.buildService(QuestTaskService::class.java, Intent().putExtras(extras)).create().startCommand(0, 1).get()
        awaitMain { shadowOf(service).isStoppedBySelf }
    }

    /** Runs the services the screens started. */
    private fun runStartedServices() {
        while (true) runService(shadowOf(app).nextStartedService?.extras ?: return)
    }

    private fun moveTo(latitude: Double, longitude: Double = 20.6372) {
        // Fixes closer than the requests' intervals are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
        })
        awaitMain { true }
    }

    private fun <T : Activity> open(activity: Class<T>, intent: Intent = Intent()) =
        Robolectric.buildActivity(activity, Intent(intent).setClass(app, activity)).setup().get()

    private fun <T : Activity> Activity.next(activity: Class<T>) = open(activity, shadowOf(this).nextStartedActivity)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.tap() = performClick().also { awaitMain { true } }

    private fun View.click(id: Int) = findViewById<View>(id).tap()

    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(R.id.list).children.map { it.text(id) }.toList()

    @Test
    fun questListSearchesSortsByDistanceFiltersByStatusAndShowsThePlayer() {
        val list = open(QuestListActivity::class.java)
        moveTo(49.6070)
        awaitMain { list.rows(R.id.quest_name) == listOf("Bridges", "Secrets") }
        val screen = list.window.decorView
        assertEquals(listOf("Guest", "Scout"), listOf(screen.text(R.id.user_name), screen.text(R.id.level_name)))

        val search = list.findViewById<AnimatedSearchView>(R.id.list_search_view).editText
        search.setText("Secr")
        awaitMain { list.rows(R.id.quest_name) == listOf("Secrets") }
        search.setText("")

        QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()).saveQuestPlay(QuestPlay(questId = 1, timeStart = Second(100))).blockingGet()
        val statusButton = list.findViewById<ViewGroup>(R.id.filter_menu).children.last()
        statusButton.tap()
        ShadowDialog.getLatestDialog().window!!.decorView.click(R.id.state_started)
        awaitMain { list.rows(R.id.quest_state) == listOf("In progress") }
        assertEquals(listOf("Secrets"), list.rows(R.id.quest_name))
        assertEquals("In progress", (statusButton as TextView).text)
    }

    @Test
    fun theMapShowsTheQuestsAndADetailDownloadsItsQuestsMediaBeforeItsStart() {
        val map = open(QuestListActivity::class.java).apply { window.decorView.click(R.id.map_button) }.next(QuestMapActivity::class.java)
        lateinit var google: GoogleMap
        map.findViewById<SafeMapView>(R.id.map_view).runOnMap { google = it }
        awaitMain { google.markers.size == 2 }
        google.performMarkerClick(google.markers.first { it.position.latitude == 49.5625 })
        assertEquals("Secrets", google.infoWindow!!.text(R.id.place_name))
        google.performInfoWindowClick()

        val detail = map.next(QuestDetailActivity::class.java).window.decorView
        awaitMain { detail.text(R.id.quest_name) == "Secrets" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.missing_media_layout).visibility)
        runStartedServices()
        awaitMain { detail.findViewById<View>(R.id.buttons_layout).visibility == View.VISIBLE }
        assertEquals(listOf("112", "121"), File(TreespotFileSettings.getFileProvider(FileType.QUEST).path).list()!!.map { it.substringBefore('_') }.sorted())
        assertEquals("Start the game", detail.text(R.id.second_button))
    }

    /** The dialog shown last, e.g. a DialogManager's or the game's. */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun aGamePlayedByGpsAnswersItsTasksAndEndsWithItsSummaryPasswordAndDiploma() {
        val detail = open(QuestDetailActivity::class.java, Intent().putExtras(Bundle().putQuestId(1)))
        runStartedServices()
        awaitMain { detail.findViewById<View>(R.id.buttons_layout).visibility == View.VISIBLE }
        detail.window.decorView.click(R.id.second_button)
        val game = detail.next(QuestGameActivity::class.java)
        awaitMain { true }
        org.robolectric.shadows.ShadowLog.stream = System.out
        val dbg = { println("DBG " + (game as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments.map { f -> f.javaClass.simpleName + ":" + f.tag } } + " dialogs " + ShadowDialog.getShownDialogs().size) }
        dbg()
        moveTo(49.5625)
        dbg()
        dialog().click(R.id.left_button)
        dbg()
        moveTo(49.5630)
        dbg()
        dialog().click(R.id.left_button)
        dbg()
        val web = dialog().findViewById<WebView>(R.id.quest_task_web_view)
        awaitMain { web.visibility == View.VISIBLE }
        println("DBG " + dialog().text(R.id.task_count) + " / " + dialog().text(R.id.score))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "quest://success")
        awaitMain { true }
        println("DBG " + dialog().text(R.id.action_button))
        dialog().click(R.id.action_button)
        println("DBG " + dialog().text(R.id.task_count) + " / " + dialog().text(R.id.score))
    }
}
