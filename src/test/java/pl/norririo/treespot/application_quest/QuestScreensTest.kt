/*
 * End-to-end Robolectric tests that drive the quest app's screens against a local server rule.
 * Before each test, the server's JSON and media files are written, the quest database is created,
 * and the update task is run through BackgroundTaskService, so every test starts from the same two
 * quests. Tests then open activities through the `open`/`next` helpers, which record every
 * controller in `screens` so `closeScreens` can tear them down afterwards. Location, dialogs, web
 * pages, drags and service states are simulated by the remaining helpers, with `awaitMain` used to
 * settle or wait between steps.
 */
package pl.norririo.treespot.application_quest

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.*
import android.location.*
import android.location.LocationManager.GPS_PROVIDER
import android.os.*
import android.view.*
import android.webkit.WebView
import android.widget.*
import android_keystore.AndroidKeyStoreProvider
import androidx.core.view.children
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.*
import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import com.google.gson.Gson
import java.awt.image.BufferedImage
import java.io.*
import java.time.Duration
import javax.imageio.ImageIO
import library.admistad.pl.map_library.MapView.SafeMapView
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.taskSystem.*
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.core_treespot_framework.file.*
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.UserPreferences
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.GamesPreferences
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.SendGameUtils
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_framework.entities.play.*
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.repository.*
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants.UPDATE_QUEST_DATABASE_TASK
import pl.norririo.library.android_shared_preferences_library.Preferences
import pl.norririo.library.animated_search_view_library.AnimatedSearchView
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import pl.norririo.library.units_library.time.Second
import pl.norririo.treespot.application_basic.screen.intro.IntroActivity
import pl.norririo.treespot.application_quest.game.quest_game.QuestGameActivity
import pl.norririo.treespot.application_quest.game.quiz_game.QuizGameActivity
import pl.norririo.treespot.application_quest.screen.quest.QuestViewModel
import pl.norririo.treespot.application_quest.screen.quest.detail.QuestDetailActivity
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestGetDiplomaActivity
import pl.norririo.treespot.application_quest.screen.quest.level.*
import pl.norririo.treespot.application_quest.screen.quest.list.QuestListActivity
import pl.norririo.treespot.application_quest.screen.quest.map.QuestMapActivity
import pl.norririo.treespot.application_quest.screen.quest.summary.QuestSummaryActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.RankingActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.register.CreateAccountActivity
import pl.norririo.treespot.application_quest.screen.quest_game.detail.QuestGameDetailActivity
import pl.norririo.treespot.application_quest.screen.quest_game.diploma.GetDiplomaActivity
import pl.norririo.treespot.application_quest.screen.quest_game.list.QuestGameListActivity
import pl.norririo.treespot.application_quest.screen.quest_game.summary.QuizGameSummaryActivity
import pl.norririo.treespot.application_quest.screen.quest_task.QuestTaskActivity
import pl.norririo.treespot.stary_sacz.service.BackgroundTaskService
import ar.ChestArActivity
import server.LocalServerRule
import server.table

/**
 * Runs on the JVM with Robolectric shadows; JUnit makes a new instance per test, so the fields
 * below start fresh each time.
 */
@RunWith(RobolectricTestRunner::class)
class QuestScreensTest {

    @get:Rule
    val server = LocalServerRule()

    /**
     * A getter rather than a stored value, so each access reads the application Robolectric
     * created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Seeds plays straight into the same QuestDatabaseManager the screens read, bypassing the UI.
     */
    private val plays = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())

    /** The server's quests, synchronized: "Secrets" with games 11 (page, puzzle, AR chest) and 12 (panorama, QR), "Bridges". */
    @Before
    fun synchronizeQuests() {
        // Clears Glide's singleton so image loading doesn't carry over between tests.
        Glide.tearDown()
        AndroidKeyStoreProvider.install()
        // UserPreferences, an object, keeps the first test's preferences: each test starts with no player.
        (Preferences::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(UserPreferences) as SharedPreferences).edit().clear().commit()
        // Granted up front, so the location and camera paths run without permission prompts.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, CAMERA)
        val day = "2026-01-01 00:00:00"
        server.write("modified_at.json", mapOf("lastModifiedQuestTime" to 5))
        // Scores add up for the later assertions. Quest 1 has five tasks at 5 each (25) plus games
        // 11 and 12 at 10 each (20), giving 45. Quest 2 has task 211 at 5 plus game 21 at 5,
        // giving 10. Level 1 has min_value 0, so a player with no points shows "Scout".
        server.write("quest.json", listOf(
            table("quest", "id,latitude,longitude,date_modify", listOf(1, 49.5625, 20.6372, day), listOf(2, 49.6075, 20.6372, day)),
            table("quest_translation", "quest_id,lang,name,password",
                listOf(1, "pl", "Secrets", "KINGA"), listOf(2, "pl", "Bridges", "RIVER")),
            table("quest_game", "id,quest_id,sequence,latitude,longitude,score,display_marker,radius",
                listOf(11, 1, 1, 49.5630, 20.6372, 10, 1, 20), listOf(12, 1, 2, 49.5635, 20.6372, 10, 1, 20),
                listOf(21, 2, 1, 49.6075, 20.6372, 5, 1, 20)),
            table("quest_game_translation", "quest_game_id,lang,name", listOf(11, "pl", "Market"), listOf(12, "pl", "Abbey"),
                listOf(21, "pl", "Quiz")),
            table("quest_task", "id,quest_game_id,sequence,type,data,attachment,score,date_modify",
                listOf(111, 11, 1, 1, mapOf("answers" to listOf("1257")), "", 5, day), listOf(112, 11, 2, 6, null, "", 5, day), listOf(113, 11, 3, 1, null, "", 5, day),
                listOf(121, 12, 1, 10, mapOf("x" to 0.5, "y" to 0.5, "width" to 0.2, "height" to 0.2, "type" to "spheric"), "", 5, day),
                listOf(122, 12, 2, 7, null, "CHEST-7", 5, day), listOf(211, 21, 1, 1, mapOf("answers" to listOf("3")), "", 5, day)),
            table("quest_task_translation", "quest_task_id,lang,text", *listOf(111, 112, 113, 121, 122, 211).map { listOf(it, "pl", "Task $it") }.toTypedArray()),
            table("quest_level", "id,min_value", listOf(1, 0), listOf(2, 1)),
            table("quest_level_translation", "quest_level_id,lang,name", listOf(1, "pl", "Scout"), listOf(2, "pl", "Explorer"))
        ))
        // Blank 90×90 images for tasks 112 and 121: the only tasks whose media the detail screen
        // is expected to download.
        listOf(112, 121).forEach {
            ImageIO.write(BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB), "jpg", File(server.dataDir, "media/quest_task/$it.jpg").apply { parentFile.mkdirs() })
        }
        // Must run before the service, whose update task fills this database.
        QuestDatabaseManager.createDatabase()
        runService(Bundle().putServiceTask(UPDATE_QUEST_DATABASE_TASK, 40))
    }

    /** Runs a task through the service until it stops. */
    private fun runService(extras: Bundle) {
        // Starts the command with flags 0 and start id 1, then waits until the service has stopped
        // itself, i.e. until its task has finished.
        val service = Robolectric.buildService(BackgroundTaskService::class.java, Intent().putExtras(extras)).create().startCommand(0, 1).get()
        awaitMain { shadowOf(service).isStoppedBySelf }
    }

    private fun runStartedServices() {
        // Pops queued service intents one at a time and runs each to completion. Services started
        // during a run are queued too, so the loop keeps going until the queue is empty.
        while (true) runService(shadowOf(app).nextStartedService?.extras ?: return)
    }

    /**
     * Every quest and game shares longitude 20.6372, so latitude alone sets the distances. For
     * example, a fix at 49.6070 is 0.0005° from Bridges and 0.0445° from Secrets.
     */
    private fun moveTo(latitude: Double) {
        // Fixes closer than the requests' intervals are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The fix is only simulated once the app has registered a GPS request; without one, it
        // would reach no listener.
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(GPS_PROVIDER, true)
        awaitMain { gps.getLocationRequests(GPS_PROVIDER).isNotEmpty() }
        gps.simulateLocation(Location(GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = 20.6372
            // Stamped with the current clock so the fix counts as fresh.
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        awaitMain { true }
    }

    /**
     * Every activity controller opened in a test, in order; the profile tests take the last one to
     * pause and resume it.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Closes the screens, lest they react to the next test's data. */
    @After
    fun closeScreens() = screens.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * Copies the intent and sets its class, so an intent captured from another activity can be
     * replayed. `setup()` brings the activity up to the resumed state.
     */
    private fun <T : Activity> open(activity: Class<T>, intent: Intent = Intent()) =
        Robolectric.buildActivity(activity, Intent(intent).setClass(app, activity)).also { screens += it }.setup().get()

    /**
     * `nextStartedActivity` consumes the intent that `peekNextStartedActivity` waited for, so each
     * started screen is opened once.
     */
    private fun <T : Activity> Activity.next(activity: Class<T>): T {
        awaitMain { shadowOf(this).peekNextStartedActivity() != null }
        return open(activity, shadowOf(this).nextStartedActivity)
    }

    private val Activity.screen get() = window.decorView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A click followed by a settle step, so the effects of the click have run before the next
     * check.
     */
    private fun View.tap() = performClick().also { awaitMain { true } }

    private fun View.click(id: Int) = findViewById<View>(id).tap()

    /**
     * Reads the text view `id` from each attached child of the screen's R.id.list recycler, in
     * layout order.
     */
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(R.id.list).children.map { it.text(id) }.toList()

    @Test
    fun questListSearchesSortsFiltersAndShowsThePlayer() {
        val list = open(QuestListActivity::class.java)
        moveTo(49.6070)
        // Sorted nearest-first from 49.6070: Bridges (0.0005° away), then Secrets.
        awaitMain { list.rows(R.id.quest_name) == listOf("Bridges", "Secrets") }
        // No list was filtered for the search box's first "" before the first query filled the
        // collection: that empty list, come after the loaded one, would replace it.
        Assert.assertNotEquals(true, (ViewModelProviders.of(list).get(QuestViewModel::class.java).questSubject.value as? ListScreenModel.Loaded)?.data?.isEmpty())
        // "Guest" because the preferences were cleared; "Scout" because level 1 starts at 0.
        assertEquals(listOf("Guest", "Scout"), listOf(list.screen.text(R.id.user_name), list.screen.text(R.id.level_name)))

        val search = list.findViewById<AnimatedSearchView>(R.id.list_search_view).editText
        search.setText("Secr")
        awaitMain { list.rows(R.id.quest_name) == listOf("Secrets") }
        search.setText("")

        // The play has a start but no end, so quest 1 counts as in progress; Bridges has no play
        // and drops out under the filter.
        plays.saveQuestPlay(QuestPlay(questId = 1, timeStart = Second(100))).blockingGet()
        // The status filter is the last child of the filter menu; afterwards its own text shows
        // the chosen state.
        val statusButton = list.findViewById<ViewGroup>(R.id.filter_menu).children.last()
        statusButton.tap()
        clickInDialog(R.id.state_started)
        awaitMain { list.rows(R.id.quest_state) == listOf("In progress") }
        assertEquals("In progress", (statusButton as TextView).text)
    }

    @Test
    fun levelRowReusedForAnotherLevelIsNotGray() {
        val scout = QuestLevel(1, name = "Scout")
        val row = QuestLevelViewHolder(LayoutInflater.from(app).inflate(R.layout.row_level, null))
        // The same holder is bound first to Scout, then to Explorer, both with Scout set as the
        // user level. Whatever the first bind drew must not remain after the second.
        listOf(scout, QuestLevel(2, name = "Explorer")).forEach { it.customAttributes[QuestLevelListFragment.userLevel] = scout; row.bind(0, it) }
        assertEquals(null, row.itemView.background)
    }

    @Test
    fun mapShowsQuestsAndDetailDownloadsTheirMedia() {
        val map = open(QuestListActivity::class.java).apply { window.decorView.click(R.id.map_button) }.next(QuestMapActivity::class.java)
        lateinit var google: GoogleMap
        map.findViewById<SafeMapView>(R.id.map_view).runOnMap { google = it }
        // One marker per quest.
        awaitMain { google.markers.size == 2 }
        // 49.5625 is quest 1, "Secrets".
        google.performMarkerClick(google.markers.first { it.position.latitude == 49.5625 })
        assertEquals("Secrets", google.infoWindow!!.text(R.id.place_name))
        google.performInfoWindowClick()

        val detail = map.next(QuestDetailActivity::class.java).screen
        awaitMain { detail.text(R.id.quest_name) == "Secrets" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.missing_media_layout).visibility)
        // Another quest's media, which this quest's download leaves.
        File(TreespotFileSettings.getFileProvider(FileType.QUEST).path, "211_0.jpg").apply { parentFile.mkdirs() }.createNewFile()
        // Runs the download the detail screen started.
        runStartedServices()
        awaitMain { detail.findViewById<View>(R.id.buttons_layout).isShown }
        // `substringBefore('_')` turns names like "211_0.jpg" into task ids. 112 and 121 are the
        // downloaded media, and 211 is the file planted above, which survives the download.
        assertEquals(listOf("112", "121", "211"), File(TreespotFileSettings.getFileProvider(FileType.QUEST).path).list()!!.map { it.substringBefore('_') }.sorted())
    }

    /** The dialog shown last, once it shows the view. */
    private fun dialog(id: Int): View {
        // Waits until the newest dialog is showing and contains the view, then returns that
        // dialog's root.
        awaitMain { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id) != null }
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    private fun clickInDialog(id: Int) = dialog(id).click(id)

    private fun <T : View> inDialog(id: Int): T = dialog(id).findViewById(id)

    /** A finger put down on from's centre and lifted on to's, in their parent. */
    private fun drag(parent: View, from: View, to: View = from) {
        // `view.x`/`view.y` are relative to the parent, so adding half the size gives the view's
        // centre in the parent's coordinates. Down time and event time are both 0.
        fun touch(action: Int, view: View) =
            parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.x + view.width / 2f, view.y + view.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, from)
        touch(MotionEvent.ACTION_UP, to)
        // Lets main-looper work due within 100 ms run after the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Answers the current task through its page's link. */
    private fun answer(link: String, web: WebView = inDialog(R.id.quest_task_web_view)) {
        // The link can only be fed once the page is visible and its client is set.
        awaitMain { web.visibility == View.VISIBLE && shadowOf(web).webViewClient != null }
        // Calls the client as if the page had navigated to this link.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        awaitMain { true }
    }

    @Test
    fun gamePlayedByGpsEndsWithSummaryPasswordAndDiploma() {
        // Quest 1 ("Secrets").
        val detail = open(QuestDetailActivity::class.java, Intent().putExtras(Bundle().putQuestId(1)))
        // Runs the media download the detail screen started, after which its buttons appear.
        runStartedServices()
        awaitMain { detail.findViewById<View>(R.id.buttons_layout).isShown }
        detail.screen.click(R.id.second_button)
        val game = detail.next(QuestGameActivity::class.java)
        // Quest 1's own position; the dialog shown there is dismissed.
        moveTo(49.5625)
        clickInDialog(R.id.left_button)
        // Game 11's position. 0.0005° of latitude is about 55 m, beyond its 20 m radius, so the
        // previous fix was outside it.
        moveTo(49.5630)
        clickInDialog(R.id.left_button)

        // Task 111, the first task of game 11.
        answer("quest://success")
        clickInDialog(R.id.action_button)
        val grid = inDialog<ViewGroup>(R.id.grid_view)
        // Task 112's puzzle grid has nine pieces; each piece's tag is its target position.
        awaitMain { grid.childCount == 9 }
        repeat(9) { i ->
            val cells = grid.children.sortedBy { it.top * 100000 + it.left }.toList()
            // If the piece tagged `i` is not already in cell `i`, it is dragged there. After nine
            // passes, every tag sits in its own cell.
            grid.children.first { it.tag == i }.takeIf { it != cells[i] }?.let { drag(grid, it, cells[i]) }
        }
        clickInDialog(R.id.action_button)
        // Task 113 opens the AR chest screen; its button ends that task.
        answer("quest://ar")
        game.next(ChestArActivity::class.java).findViewById<View>(android.R.id.button1).tap()
        clickInDialog(R.id.action_button)
        // Two letters of five, at random places.
        val letters = dialog(R.id.text).text(R.id.text)
        // Three underscores plus the pattern check mean exactly two letters of "KINGA" show, each
        // in its own place.
        assertEquals(listOf(3, true), listOf(letters.count { it == '_' }, Regex("[K_][I_][N_][G_][A_]").matches(letters)))
        clickInDialog(R.id.left_button)

        // Game 12's position.
        moveTo(49.5635)
        clickInDialog(R.id.left_button)
        val panorama = inDialog<ViewGroup>(R.id.panorama)
        awaitMain { panorama.childCount == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A drag that starts and ends on the panorama's single child, i.e. a tap at its centre,
        // for task 121.
        drag(panorama, panorama.getChildAt(0))
        clickInDialog(R.id.action_button)
        answer("quest://qr")
        // The scan screen for task 122 was started for a result; it is answered with "CHEST-7",
        // matching the task's attachment.
        val scan = shadowOf(game).nextStartedActivityForResult
        shadowOf(game).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "CHEST-7"))
        awaitMain { true }
        clickInDialog(R.id.action_button)
        // With both games done, the full password shows.
        assertEquals("KINGA", dialog(R.id.text).text(R.id.text))
        clickInDialog(R.id.left_button)

        val summary = game.next(QuestSummaryActivity::class.java)
        awaitMain { summary.screen.text(R.id.password) == "KINGA" }
        // 45 is the 25 from tasks plus the 20 from games, worked out above.
        assertEquals("45/45", summary.screen.text(R.id.points))
        summary.screen.click(R.id.get_diploma)
        val diploma = summary.next(QuestGetDiplomaActivity::class.java).screen
        awaitMain { diploma.text(R.id.total_score) == "Total score: 45" }
    }

    @Test
    fun summaryShowsAQuestNotPlayedYet() {
        // Quest 2 has no play, yet the summary still loads its name.
        val summary = open(QuestSummaryActivity::class.java, Intent().putExtras(Bundle().putQuestId(2)))
        awaitMain { summary.screen.text(R.id.quest_name) == "Bridges" }
    }

    @Test
    fun taskScreenShowsTheTaskOfItsId() {
        val web = open(QuestTaskActivity::class.java, Intent().putExtra("task_id", 111)).findViewById<WebView>(R.id.quest_task_web_view)
        awaitMain { shadowOf(web).webViewClient != null }
    }

    @Test
    fun quizRunsFromTheIntroToDiploma() {
        // The intro's quiz button leads to the game list, which includes game 21, "Quiz".
        val list = open(IntroActivity::class.java).apply { screen.click(R.id.intro_quizzes) }.next(QuestGameListActivity::class.java)
        awaitMain { "Quiz" in list.rows(R.id.quest_game_name) }
        list.findViewById<RecyclerView>(R.id.list).children.first { it.text(R.id.quest_game_name) == "Quiz" }.tap()
        val detail = list.next(QuestGameDetailActivity::class.java)
        awaitMain { detail.screen.text(R.id.start_game) == "Start the game" }
        detail.screen.click(R.id.start_game)
        val quiz = detail.next(QuizGameActivity::class.java)
        answer("quest://success", quiz.findViewById(R.id.quest_task_web_view))
        quiz.screen.click(R.id.action_button)
        val summary = quiz.next(QuizGameSummaryActivity::class.java)
        // Task 211 is worth 5, its only task.
        assertEquals("Score 5/5", summary.screen.text(R.id.result_text))
        summary.screen.click(R.id.get_diploma)
        val diploma = summary.next(GetDiplomaActivity::class.java)
        awaitMain { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).apply { inputEditText!!.setText("Anna") }.getActionButton(DialogAction.POSITIVE).tap()
        assertEquals(listOf("Anna", "Score 5/5"), listOf(diploma.screen.text(R.id.diploma_name), diploma.screen.text(R.id.result_text)))
    }

    @Test
    fun newAccountSendsFinishedQuestAndRankingShowsIt() {
        // The play runs from 100 s to 900 s: 800 s, which is 13 min 20 s, hence "00:13:20" below.
        val play = plays.saveQuestPlay(QuestPlay(questId = 2, timeStart = Second(100), timeEnd = Second(900))).blockingGet()
        // Records game 21 as played, with answer "3" for task 211, matching the answer seeded on
        // the server.
        QuestPlayGameRepository(QuestDatabaseManager).saveQuestPlayGame(QuestPlayGame(questGameId = 21, questPlayId = play.id, questId = 2,
            taskCompletion = Gson().toJson(listOf(QuestPlayGame.TaskCompletion(211, false, true, listOf("3")))))).blockingGet()
        // Queues quest 2 for sending, keyed by its id as a string.
        GamesPreferences().addGameToSend("2")
        val profile = open(UserProfileActivity::class.java)
        awaitMain { profile.screen.text(R.id.total_time) == "00:13:20" }

        profile.screen.click(R.id.register_user)
        val register = profile.next(CreateAccountActivity::class.java)
        // The login is left empty so the first send fails validation.
        mapOf(R.id.user_password to "secret", R.id.confirm_user_password to "secret", R.id.user_email to "anna@x.pl")
            .forEach { (id, text) -> register.findViewById<EditText>(id).setText(text) }
        register.screen.click(R.id.send)
        val errors = register.findViewById<TextView>(R.id.errors)
        awaitMain { errors.text == "Login is required.\n" }
        assertEquals(true, errors.isShown)
        register.findViewById<EditText>(R.id.user_login).setText("anna")
        register.screen.click(R.id.send)
        // Once the screen finishes, the account exists; the services run next must empty the send
        // queue.
        awaitMain { register.isFinishing }
        runStartedServices()
        assertEquals(emptySet<String>(), GamesPreferences().loadGamesToSend())

        profile.screen.click(R.id.more_rank)
        val ranking = profile.next(RankingActivity::class.java)
        val rows = ranking.findViewById<RecyclerView>(R.id.list)
        awaitMain { rows.childCount == 1 }
        val row = rows.getChildAt(0)
        // "10" equals the 5 for game 21 plus the 5 for task 211.
        assertEquals(listOf("1", "anna", "10"), listOf(row.text(R.id.ranking), row.text(R.id.user_name), row.text(R.id.score)))
    }

    /** The profile of a player with an account and quest 2 to send, once its send screen has started the sending. */
    private fun profileSendingQuest2(): UserProfileActivity {
        // A saved token stands for an existing account, so opening the profile starts the sending.
        UserPreferences.saveToken("token")
        GamesPreferences().addGameToSend("2")
        return open(UserProfileActivity::class.java).also { awaitMain { shadowOf(app).peekNextStartedService() != null } }
    }

    /** The ends of sending that the send screen reports after the service's given states. */
    private fun sendEndsAfter(vararg states: TaskServiceState): List<Boolean> {
        // Resets the flag before subscribing; `drop(1)` then discards the first value the observer
        // records, keeping only values emitted after the states.
        SendGameUtils.sendGameEmitter.onNext(false)
        val ends = SendGameUtils.sendGameEmitter.test()
        states.forEach { TaskEmitter.BackgroundTaskEmitter.emit(it) }
        awaitMain { true }
        return ends.values().drop(1)
    }

    @Test
    fun profileSendsOncePerLoadAndReportsTheEndOnce() {
        profileSendingQuest2()
        screens.last().pause().resume()
        awaitMain { true }
        // `generateSequence` pops started services until none are left, so this counts everything
        // started across the open and the pause/resume.
        assertEquals(2, generateSequence { shadowOf(app).nextStartedService }.count())
        assertEquals(listOf(true), sendEndsAfter(TaskServiceState.IDLE))
    }

    @Test
    fun sendTriedAgainAfterTheSynchronizeErrorEnds() {
        val profile = profileSendingQuest2()
        // An error followed by idle reports no end; the error code 4002 is passed as given.
        assertEquals(emptyList<Boolean>(), sendEndsAfter(TaskServiceState.ERROR(RequestFailure(Exception()), 4002), TaskServiceState.IDLE))
        profile.screen.click(R.id.try_again)
        // After "try again", the next idle reports the end exactly once.
        assertEquals(listOf(true), sendEndsAfter(TaskServiceState.IDLE))
    }
}
