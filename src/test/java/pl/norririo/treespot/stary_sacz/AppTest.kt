/*
 * Runs the app end to end under Robolectric against the local server: the splash's start service
 * filling both databases, push registration and notifications, intro and side-menu buttons, the
 * about screen, the language switch, the audioguide, trip routes and QR results. Top-level
 * helpers, shared with the settings tests, do the common steps: runStartedService runs the service
 * the app started and returns its task names, holdNewerQuestsOnly sets up data where only the
 * quests are newer, and openStarted builds the activity an intent asked for. Each test writes its
 * server data before the splash starts, then reads started intents in order, because the shadows
 * hand each one out only once.
 */
package pl.norririo.treespot.stary_sacz

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import java.io.File
import java.time.Duration
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.runBlocking
import library.admistad.pl.map_library.MapView.SafeMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.settings.offlineDataProviders.QuestMultimediaDataProvider
import pl.norririo.treespot.application_audioguide.AudioguideActivity
import pl.norririo.treespot.application_audioguide.list.AudioGuideListFragment
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapFragment
import pl.norririo.treespot.application_basic.screen.general.AboutAppActivity
import pl.norririo.treespot.application_basic.screen.intro.IntroActivity
import pl.norririo.treespot.application_basic.screen.intro.LanguageDialog
import pl.norririo.treespot.stary_sacz.splash.SplashActivity
import rx_fcm.Message
import server.LocalServer
import server.LocalServerRule
import server.table

/** Runs the service that the app started last until it is idle; returns the names its tasks showed, one per run (progress repeats it). */
@Suppress("UNCHECKED_CAST")
fun runStartedService(): List<String> {
    // Takes the started service intent from the application's shadow; that removes it, so a later
    // call gets the next one or null.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    // Synchronized because the emitter's subscriber may add states from another thread while
    // awaitMain reads the list.
    val states = Collections.synchronizedList(mutableListOf<TaskServiceState>())
    // Subscribing before the service is built ensures the first WORKING states are not missed.
    val subscription = TaskEmitter.BackgroundTaskEmitter.observeServiceState.subscribe { states += it }
    // The intent's component names the service class; create and then startCommand (flags 0, start
    // id 1) run it as the system would.
    Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
    // Seeing IDLE in the collected states marks the end of the run.
    awaitMain(60) { TaskServiceState.IDLE in states }
    // Disposing keeps states from later runs out of this list.
    subscription.dispose()
    // Only consecutive repeats are dropped: [A, A, B, A] becomes [A, B, A], which is why a run can
    // list "Loading the routes" twice.
    return states.filterIsInstance<TaskServiceState.WORKING>().mapNotNull { it.taskState?.name }
        .fold(listOf<String>()) { names, name -> if (names.lastOrNull() == name) names else names + name }
}

/** The app's data is from time 7; the server's is too, but for its quests (one, id 3), from 8. */
fun LocalServerRule.holdNewerQuestsOnly() {
    // The app's database is created and stamped with time 7, so its data counts as current against
    // the server's database time.
    TreespotDatabaseManager.createDatabase()
    TreespotDatabaseManager.saveUpdateTime(UpdateTimeModel(lastModifiedDatabaseTime = 7))
    // The database time is equal on both sides (7), and the quests are newer on the server (8
    // against 7).
    write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 7, "lastModifiedQuestTime" to 8))
    // One quest row, id 3, with online 0.
    write("quest.json", listOf(table("quest", "id,online", listOf(3, 0))))
}

/** Creates and shows the screen that from (or, without it, the app) started last. */
@Suppress("UNCHECKED_CAST")
fun openStarted(from: Activity? = null): Activity {
    // Looks at the given activity's shadow first, and falls back to the application's when from is
    // null or has started nothing.
    val intent = from?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @get:Rule
    val server = LocalServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Keys are button id suffixes, values are the simple class names of the screens they must
     * open.
     */
    private val sections = mapOf(
        "places" to "CategoryLegacyListActivity", "events" to "EventListActivity", "trips" to "TripListActivity",
        "map" to "GlobalMapActivity", "planner" to "PlannerActivity", "about" to "AboutAppActivity",
        "settings" to "SettingsActivity", "policy_privacy" to "WebViewActivity", "quests" to "QuestListActivity", "quizzes" to "QuestGameListActivity",
        "audioguide" to "AudioguideActivity", "about_region" to "ArticleListActivity", "qr_codes" to "CaptureActivity"
    )

    /** Each button (id prefix + section) opens its section's screen, on top of what it starts. */
    private fun Activity.assertButtonsOpenSections(prefix: String) = sections.forEach { (section, screen) ->
        findViewById<View>(resources.getIdentifier(prefix + section, "id", packageName)).performClick()
        // Read before clicking the next button, so that one button's starts do not show up under
        // another.
        val started = shadowOf(this).nextStartedActivity // the last one started
        // Drains every other intent this click started, so the next button's read starts from an
        // empty list.
        while (shadowOf(this).nextStartedActivity != null) Unit
        // The button's id name is the assertion message, so a failure names the button.
        assertEquals(prefix + section, screen, started.component!!.className.substringAfterLast('.'))
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * use closes the cursor after the single COUNT(*) row has been read.
     */
    private fun AbstractDatabaseManager.count(table: String) =
        currentDatabase.readableDatabase.rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun startFillsTheDatabasesThenTheIntroRegistersForPushOpensSectionsAndSwitchesLanguage() {
        // Both times are 7, so the first run updates from this data.
        server.write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 7, "lastModifiedQuestTime" to 7))
        server.write("database_38.json", listOf(
            table("item", "id,type,slug", listOf(8, "ARTICLE", "app-info")),
            table("item_translation", "item_id,lang,name,description", listOf(8, "pl", "O", "<p>Po polsku</p>"))
        ))
        // The sample quest's audio task, whose media the app bundles.
        server.write("quest.json", listOf(table("quest", "id,online", listOf(3, 0)),
            table("quest_task", "id,type,date_modify", listOf(3, 4, "2026-01-01 00:00:00"))))
        // The camera is granted before the splash starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // peek leaves the intent in place, so runStartedService can still take it.
        awaitMain { shadowOf(app).peekNextStartedService() != null }

        // First run: the updates, then the routes from the app's files, lowest number first (the first run's own load last).
        assertEquals(listOf("Updating the database", "Loading the routes", "Preparing the routes", "Loading the routes"), runStartedService())
        // One item (the app-info article), one quest, and one cached quest file from the bundled
        // media.
        assertEquals(1, TreespotDatabaseManager.count("item"))
        assertEquals(1, QuestDatabaseManager.count("quest"))
        assertEquals(1, runBlocking { QuestMultimediaDataProvider().loadCachedFilesSize() })

        // The splash shows for 4 s, then the intro, which registers for push and subscribes to "broadcast".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Without an argument this takes the intent the application started, which is the intro
        // after the 4 s.
        val intro = openStarted() as IntroActivity
        // Waits until exactly one registration holds exactly the "broadcast" topic.
        awaitMain { LocalServer.pushSubscriptions.values.singleOrNull() == setOf("broadcast") }
        assertEquals("pl", LocalServer.pushLanguages.values.single())
        // Each message shows its notification, whose tap opens the launcher screen; the start's update service leaves them.
        val texts = listOf("Koncert dziś", "Targ jutro")
        // Two messages on the topic the app subscribed to, each meant to post its own
        // notification.
        texts.forEach { PushFacade.onMessage(Message("broadcast", mapOf("body" to it))) }
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Sending the last notification's content intent acts as a tap on it.
        notifications.allNotifications.last().contentIntent.send()
        assertTrue(openStarted() is SplashActivity)
        // The relaunched splash starts its update service again; running it confirms the
        // notifications survive it.
        awaitMain { shadowOf(app).peekNextStartedService() != null }
        runStartedService()
        // Both sides are sorted ("Koncert…" comes before "Targ…"), so the order in which the
        // notifications were posted does not matter.
        assertEquals(texts, notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) }.sorted())

        intro.assertButtonsOpenSections("intro_")
        intro.findViewById<View>(R.id.intro_about).performClick()
        // The about screen was started from the intro, so it is read from the intro's shadow.
        val about = openStarted(intro)
        val content = shadowOf(about.findViewById<WebView>(R.id.about_content))
        // The page is loaded asynchronously, so the test waits for the first loadDataWithBaseURL.
        awaitMain { content.lastLoadDataWithBaseURL != null }
        // The Polish description of the app-info article written above.
        assertTrue(content.lastLoadDataWithBaseURL.data.contains("Po polsku"))
        assertEquals("Version 1.0.6", about.text(R.id.about_version))

        // The language dialog restarts the intro in the language picked.
        intro.findViewById<View>(R.id.intro_language).performClick()
        // Lets the dialog fragment's transaction run, so the dialog is in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle()
        intro.supportFragmentManager.fragments.filterIsInstance<LanguageDialog>().single().requireView()
            .findViewById<View>(R.id.language_pl).performClick()
        assertEquals(Locale("pl"), LanguageManager.currentLocale)
        // The restarted intro shows its text in the picked language.
        assertEquals("miejsca", openStarted(intro).text(R.id.intro_text))
    }

    @Test
    fun aStartFetchesTheQuestsWhenOnlyTheQuestDataIsNewerAndNothingWhenCurrentOrOffline() {
        server.holdNewerQuestsOnly()
        // Each start builds a fresh splash and runs the service it starts, returning its task
        // names.
        fun start(): List<String> {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            awaitMain { shadowOf(app).peekNextStartedService() != null }
            return runStartedService()
        }
        // The quests are newer on the server (8 against 7), so the first start updates.
        assertTrue("Updating the database" in start())
        // Quest 3 arrives and is the only row.
        assertEquals(1, QuestDatabaseManager.count("quest"))
        // The app's times now match the server's, so a second start runs no task that shows a
        // name.
        assertEquals(emptyList<String>(), start())
        LocalServer.stop()
        // With the server stopped the start finishes without working either.
        assertEquals(emptyList<String>(), start())
    }

    @Test
    fun firstStartOnTheServersSampleDataFillsTheAudioguideAndDrawsEachTripsRoute() {
        // The sample server data, copied into this test's data folder.
        File("../stubs/server/data").copyRecursively(server.dataDir, overwrite = true)
        // The server's own route for trip 4, whose route the app also bundles (5 points).
        server.write("media/gpx/4.gpx", File("../stubs/server/data/media/gpx/9.gpx").readText().replace("</trkseg>", "<trkpt lat=\"49.566\" lon=\"20.633\"/></trkseg>"))
        // Location is granted before the splash starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        awaitMain { shadowOf(app).peekNextStartedService() != null }
        runStartedService()

        // The audioguide, as the intro opens it: its list and map tabs hold its two places with titled sounds.
        val guide = Robolectric.buildActivity(AudioguideActivity::class.java).setup().get()
        // The activity's one fragment holds the list and map tabs as its child fragments.
        val tabs = guide.supportFragmentManager.fragments.single().childFragmentManager.fragments
        awaitMain { tabs.filterIsInstance<AudioGuideListFragment>().single().requireView().findViewById<RecyclerView>(R.id.list).childCount == 2 }
        awaitMain { tabs.filterIsInstance<AudioGuideMapFragment>().single().poiCreator.items.size == 2 }

        // Each trip's route from the server, trip 4's (4 points) over the bundled one, trip 9's (3): each on its detail and both on the map.
        fun Activity.map(): GoogleMap {
            // Filled in by the runOnMap callback; the wait below holds until it arrives.
            var map: GoogleMap? = null
            findViewById<SafeMapView>(R.id.map_view).runOnMap { map = it }
            awaitMain { map != null }
            return map!!
        }
        // Clicks a drawer entry of the audioguide and builds the screen it started.
        fun open(drawerEntry: Int) = guide.findViewById<View>(drawerEntry).performClick().let { openStarted(guide) }
        val trips = open(R.id.drawer_trips)
        // The list may not exist yet, hence the safe call; waits for its two trips.
        awaitMain { trips.findViewById<RecyclerView>(R.id.list)?.childCount == 2 }
        // Each row opens its trip's detail screen, and its map is taken from there.
        val details = (0..1).map { trips.findViewById<RecyclerView>(R.id.list).getChildAt(it).performClick(); openStarted(trips).map() }
        val color = RouterSettings.selectedTripColor
        // Each detail draws one polyline in the selected trip color: 4 points for trip 4, 3 for
        // trip 9.
        awaitMain { details.map { map -> map.polylines.map { it.points.size to it.color } } == listOf(listOf(4 to color), listOf(3 to color)) }
        val map = open(R.id.drawer_map).map()
        // Sorted, because the global map's polyline order is not asserted.
        awaitMain { map.polylines.map { it.points.size }.sorted() == listOf(3, 4) }
    }

    @Test
    fun drawerButtonsOpenTheirSectionsAndScannedCodesReachTheQrListener() {
        // The camera permission lets the qr_codes button start the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The about screen serves as a host whose side menu carries the drawer_ buttons.
        val screen = Robolectric.buildActivity(AboutAppActivity::class.java).setup().get()
        screen.assertButtonsOpenSections("drawer_")

        // The scan request left by the qr_codes button; results are delivered back against it.
        val scan = shadowOf(screen).nextStartedActivityForResult.intent
        // A URL result opens a page titled "QR codes" that loads the scanned URL.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://stary-sacz.example/rynek"))
        val page = openStarted(screen)
        assertEquals("QR codes", page.title)
        assertEquals("https://stary-sacz.example/rynek", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // A result that is not a URL is shown as a toast.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "Rynek 5"))
        assertEquals("Rynek 5", ShadowToast.getTextOfLatestToast())

        // The audioguide's entry first clears the back stack down to the intro.
        screen.findViewById<View>(R.id.drawer_audioguide).performClick()
        // Two started activities are read, and the second one read is checked as the intro.
        val intro = List(2) { shadowOf(screen).nextStartedActivity }.last()
        assertEquals(IntroActivity::class.java.name, intro.component!!.className)
        // Masking the flags keeps only the CLEAR_TASK bit, so other flags on the intent do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intro.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
