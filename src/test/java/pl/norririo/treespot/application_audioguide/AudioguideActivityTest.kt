/*
 * Runs the audioguide against a local server. Each test writes a small database of places, sounds
 * and a trip to the server and downloads it into the app's database. It then either runs the
 * audio-loading tasks directly or opens AudioguideActivity with its location and beacon services
 * created. Fixes go through the shadow LocationManager and beacons through the BeaconManager's
 * ranging notifiers. The checks read list rows, map items, the media state and the visited places.
 * openAudioguide must run before the row, state and panel helpers, since it sets the fields they
 * read.
 */
package pl.norririo.treespot.application_audioguide

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import github.com.coneey.rxaudiomanager.serviceMediaManager.ServiceMediaManager
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.core_treespot_framework.backgroundTask.DownloadDatabaseTask
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants.UPDATE_DATABASE_TASK
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioGuideTaskProvider
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.LoadAudioFromPlacesTask
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.service.AudioGuideLocationService
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.beacon_audio_manager_library.AudioGuideBeaconService
import pl.norririo.treespot.application_audioguide.list.AudioGuideListFragment
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapFragment
import pl.norririo.treespot.application_audioguide.map.BottomPanelFragment
import server.LocalServerRule
import server.table

@RunWith(RobolectricTestRunner::class)
class AudioguideActivityTest {

    @get:Rule
    val server = LocalServerRule()

    private val application = RuntimeEnvironment.getApplication()
    private val manager by lazy { GlobalContext.get().get<AudioguideManager>() }
    /**
     * Holds each service created in openAudioguide so tearDown can destroy it.
     */
    private val services = mutableListOf<ServiceController<*>>()
    /**
     * Split on "/" into the beacon's three identifiers. It is also stored as place 2's
     * string_param with param_id 2.
     */
    private val beaconId = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6/1/2"

    /** The server's places: 1 and 2 with titled sounds (2 with a beacon), 3 with an untitled one; trip 4 through 2 and 3. */
    private fun fillDatabaseFromTheServer() {
        // Place 3's sound 105 has no title in multimedia_translation and no media file. Trip 4
        // connects to places 2 and 3, in that sequence.
        server.write("database_38.json", listOf(
            table("item", "id,type,latitude,longitude,weight", listOf(1, "PLACE", 49.5625, 20.6372, 10),
                listOf(2, "PLACE", 49.5607, 20.6391, 8), listOf(3, "PLACE", 49.5629, 20.6366, 5), listOf(4, "TRIP", 49.5625, 20.6372, 3)),
            table("item_translation", "item_id,lang,name", listOf(1, "pl", "Rynek"), listOf(2, "pl", "Klasztor"),
                listOf(3, "pl", "Muzeum"), listOf(4, "pl", "Szlak")),
            table("item_category", "item_id,category_id", listOf(1, 1), listOf(2, 1), listOf(3, 1), listOf(4, 4)),
            table("item_connection", "item_id,connected_item_id,sequence", listOf(4, 2, 1), listOf(4, 3, 2)),
            table("multimedia", "id,item_id,type,ordinary", listOf(101, 1, "SOUND", 1), listOf(103, 2, "SOUND", 1), listOf(105, 3, "SOUND", 1)),
            table("multimedia_translation", "multimedia_id,lang,title", listOf(101, "pl", "Rynek"), listOf(103, "pl", "Klasztor")),
            table("string_param", "item_id,param_id,value", listOf(2, 2, beaconId))))
        server.write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 1))
        // Only sounds 101 and 103 get a file, each a short text that the first test reads back.
        listOf(101, 103).forEach { server.write("media/get/$it.mp3", "ID3 sound $it") }
        TreespotDatabaseManager.createDatabase()
        // The error callback throws, so a failed download fails the test instead of leaving an
        // empty database.
        DownloadDatabaseTask(UPDATE_DATABASE_TASK, TreespotDatabaseManager).doExecute({}, { throw AssertionError(it) })
    }

    /**
     * Gives each audio place of a trip as id, name, sound path without the server prefix, and
     * location radius. uri!! throws for a place without one.
     */
    private fun places(tripId: Int) = runBlocking { manager.audioTripRepository.getAudioPlaces(tripId) }
        .map { "${it.itemId} ${it.name} ${it.uri!!.substringAfter(server.url)} ${it.locationRadius}" }

    @Test
    fun loadingTasksStoreTheTitledSoundsOfACategoryAllPlacesOrATripAsTheActiveTrip() {
        fillDatabaseFromTheServer()
        val tasks = AudioGuideTaskProvider()
        // Runs the task synchronously, then reads the places of the trip id the task left in
        // AudioGuidePreferences.
        fun load(task: BackgroundTask): List<String> {
            task.doExecute({}, { throw AssertionError(it) })
            return places(AudioGuidePreferences.activeTripId)
        }
        val rynek = "1 Rynek /media/get/101 20.0"
        // Category 1 holds places 1 to 3, but place 3's sound has no title, so only 1 and 2
        // remain, each with radius 20.
        assertEquals(listOf(rynek, "2 Klasztor /media/get/103 20.0"), load(tasks.getLoadAudioFromCategoryTask(1)))
        // Trip 4 runs through places 2 and 3; place 3 drops out for the same reason.
        assertEquals(listOf("2 Klasztor /media/get/103 20.0"), load(tasks.getLoadAudioFromTripTask(4)))
        // With the beacon parameter a place with a beacon must be reached within 1.5 m.
        assertEquals(listOf("2 Klasztor /media/get/103 1.5"), load(tasks.getLoadBeaconAudioFromTripTask(4, 2)))
        // With 2 as the task's extra argument, place 2 gets radius 1.5, since it carries a
        // string_param with param_id 2. Place 1 keeps 20.
        assertEquals(listOf(rynek, "2 Klasztor /media/get/103 1.5"), load(tasks.getLoadBeaconAudioFromCategoryTask(1, 2)))
        // Without that argument every place keeps radius 20.
        assertEquals(listOf(rynek, "2 Klasztor /media/get/103 20.0"), load(LoadAudioFromPlacesTask()))
        // Fetches Klasztor's sound through its stored URI and expects the bytes written for sound
        // 103.
        assertEquals("ID3 sound 103", URL(runBlocking { manager.audioTripRepository.getAudioPlaces(1) }[1].uri).readText())
    }

    @After
    fun tearDown() {
        // Destroys the services created in openAudioguide, then closes the database before the
        // next test builds a new one.
        services.forEach { it.destroy() }
        TreespotDatabaseManager.currentDatabase.close()
    }

    private fun userAt(latitude: Double, longitude: Double) {
        // Each fix comes later than the services' interval between updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).also {
                it.latitude = latitude
                it.longitude = longitude
                it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
    }

    /**
     * Set by openAudioguide; rows, state and playerVisibility read them, so each UI test calls it
     * first.
     */
    private lateinit var guide: AudioguideFragment
    private lateinit var list: AudioGuideListFragment
    private lateinit var map: AudioGuideMapFragment
    private lateinit var media: ServiceMediaManager

    /** Opens the audioguide as the navigator does, over all places with beacons, with both auto-play services running. */
    private fun openAudioguide() {
        fillDatabaseFromTheServer()
        // Loads every place with beacon parameter 2, so place 2 is reached within 1.5 m and place
        // 1 within 20 m. A failure here is ignored.
        AudioGuideTaskProvider().getLoadBeaconAudioFromPlacesTask(2).doExecute({}, {})
        // Registers each place's sound with the shadow media player as 60 s long with no
        // preparation delay, so the player can prepare and play it.
        runBlocking { manager.audioTripRepository.getAudioPlaces(1) }
            .forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.uri), ShadowMediaPlayer.MediaInfo(60000, 0)) }
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val activity = Robolectric.buildActivity(AudioguideActivity::class.java).setup().get()
        // The shadow only records the services the activity starts. Each is built from its intent,
        // taken in start order with the location service first, and only created.
        services += Robolectric.buildService(AudioGuideLocationService::class.java, shadowOf(application).nextStartedService).create()
        services += Robolectric.buildService(AudioGuideBeaconService::class.java, shadowOf(application).nextStartedService).create()
        // The activity holds a single fragment, the audioguide, and its children include exactly
        // one list and one map.
        guide = activity.supportFragmentManager.fragments.single() as AudioguideFragment
        list = guide.childFragmentManager.fragments.filterIsInstance<AudioGuideListFragment>().single()
        map = guide.childFragmentManager.fragments.filterIsInstance<AudioGuideMapFragment>().single()
        media = ViewModelProvider(activity).get(AudioGuideStreamingViewModel::class.java).mediaManager
        // Both places with sounds have their rows before any test step runs.
        awaitMain { rows().size == 2 }
    }

    /**
     * Each row reads as title, a space, then the distance. Before any fix the distance is empty,
     * giving "Rynek ".
     */
    private fun rows() = list.requireView().findViewById<RecyclerView>(R.id.list).let { recycler ->
        // Rows are laid out on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.map {
            // Robolectric's ViewAnimator keeps its own displayed index, so setText always fills the real next view.
            it.findViewById<TextView>(R.id.title).text.toString() + " " +
                (it.findViewById<TextSwitcher>(R.id.distance_from_user_switcher).nextView as TextView).text
        }
    }

    /**
     * The first media info that the manager's observable gives, read blocking.
     */
    private fun state() = media.mediaInfoObservable.blockingFirst().state
    /**
     * Item ids of the visited places recorded for trip id 1.
     */
    private fun visited() = runBlocking { manager.visitedPlacesRepository.getVisitedPlaces(1) }.map { it.itemId }
    private fun playerVisibility() = map.childFragmentManager.fragments.filterIsInstance<BottomPanelFragment>().single()
        .requireView().findViewById<View>(R.id.player_layout).visibility

    @Test
    fun listShowsThePlacesNearestFirstWithTheirDistanceFromTheUser() {
        openAudioguide()
        assertEquals(listOf("Rynek ", "Klasztor "), rows())
        userAt(49.5610, 20.6388)
        awaitMain { rows() == listOf("Klasztor 40 m", "Rynek 203 m") }
    }

    @Test
    fun turningTheGpsOffKeepsTheListWithItsDistances() {
        // Collects exceptions thrown on any thread that has no handler of its own, so a crash
        // after GPS is switched off reaches the assertion.
        val uncaught = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        openAudioguide()
        userAt(49.5610, 20.6388)
        awaitMain { rows() == listOf("Klasztor 40 m", "Rynek 203 m") }
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // About one second of idling and sleeping, so that delayed work can run after the provider
        // is disabled.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        Thread.setDefaultUncaughtExceptionHandler(null)
        // Both checks sit in one assertion, so a failure shows the exceptions and the rows
        // together.
        assertEquals(emptyList<Throwable>() to listOf("Klasztor 40 m", "Rynek 203 m"), uncaught to rows())
    }

    @Test
    fun mapShowsAMarkerPerPlaceWithTheClosestMarked() {
        openAudioguide()
        userAt(49.5610, 20.6388)
        // Items keep database order, Rynek then Klasztor; only Klasztor, 40 m away, is marked
        // closest.
        awaitMain { map.poiCreator.items.map { it.closest } == listOf(false, true) }
        map.mapView.runOnMap { assertEquals(2, it.markers.size) }
        assertEquals(listOf("Rynek", "Klasztor"), map.poiCreator.items.map { it.placeName })
    }

    @Test
    fun reachingAPlaceByGpsPlaysItAndMarksItVisited() {
        openAudioguide()
        // About 10 m from Klasztor: outside the 1.5 m within which a place with a beacon is reached.
        userAt(49.56079, 20.6391)
        // The list shows that fix; for a second after it nothing plays and nothing is visited.
        awaitMain { "Klasztor 10 m" in rows() }
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(MediaState.IDLE to emptyList<Int>(), state() to visited())
        // Klasztor's own coordinates, inside its 1.5 m radius.
        userAt(49.5607, 20.6391)
        awaitMain { state() == MediaState.PLAYING && visited() == listOf(2) }
        assertEquals(View.VISIBLE, playerVisibility())
    }

    @Test
    fun theBottomPanelMadeAgainShowsThePlayer() {
        openAudioguide()
        val panel = map.childFragmentManager.fragments.filterIsInstance<BottomPanelFragment>().single()
        // Detaching destroys the panel's view and attaching makes a new one, which must still show
        // the player when playback starts.
        map.childFragmentManager.beginTransaction().detach(panel).commitNow()
        map.childFragmentManager.beginTransaction().attach(panel).commitNow()
        // Rynek's own coordinates, inside its 20 m radius.
        userAt(49.5625, 20.6372)
        awaitMain { state() == MediaState.PLAYING && playerVisibility() == View.VISIBLE }
    }

    @Test
    fun aBeaconInRangePlaysItsPlaceAndMarksItVisited() {
        openAudioguide()
        // AltBeacon computes beacon distances with a calculator held statically on Beacon, so it
        // is set before the beacon is built.
        Beacon.setDistanceCalculator(CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992))
        val ids = beaconId.split("/")
        val beacon = Beacon.Builder().setId1(ids[0]).setId2(ids[1]).setId3(ids[2]).setTxPower(-59).setRssi(-60).build()
        // Calls every ranging notifier registered with the BeaconManager directly, as a scan of
        // that region would.
        BeaconManager.getInstanceForApplication(application).rangingNotifiers
            .forEach { it.didRangeBeaconsInRegion(listOf(beacon), Region("audioGuideRangeTag", null, null, null)) }
        awaitMain { state() == MediaState.PLAYING && visited() == listOf(2) }
    }

    @Test
    fun resetClearsTheHistoryAndStopsThePlayer() {
        openAudioguide()
        userAt(49.5625, 20.6372)
        awaitMain { state() == MediaState.PLAYING && visited() == listOf(1) }
        // Opens the reset dialog; the idle runs the transaction that shows it, so it can be found
        // by tag.
        guide.requireView().findViewById<View>(R.id.toolbar_restart_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (guide.childFragmentManager.findFragmentByTag("resetDialog") as ResetDialog).requireView().findViewById<View>(R.id.yes).performClick()
        // Confirming must clear the visited places and stop playback; the player is then hidden.
        awaitMain { visited().isEmpty() && state() == MediaState.STOPPED }
        assertEquals(View.GONE, playerVisibility())
    }
}
