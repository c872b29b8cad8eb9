/*
 * Opens the content screens of the basic application against the local server's stub data. Before
 * each test the stub files are copied into the server and the database is built through a full
 * update. After each test every opened activity is destroyed and the database closed. Screens are
 * opened from built intents or from the intents earlier screens started, read back from the
 * shadow's started-activity queue, so a tap is checked by what it started. Lists, maps and texts
 * are polled with awaitMain until the expected rows or markers appear.
 */
package pl.norririo.treespot.application_basic

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import library.admistad.pl.map_library.MapView.SafeMapView
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pl.norririo.framework.core.extensions.getIndex
import pl.norririo.framework.core.extensions.getTasks
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.core_treespot_framework.router.RouterTypePickHelper
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.*
import pl.norririo.framework.treespot_framework.repository.PlannerRepository
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory.Tasks
import pl.norririo.treespot.application_basic.screen.article.ArticleDetailActivity
import pl.norririo.treespot.application_basic.screen.article.ArticleEventListActivity
import pl.norririo.treespot.application_basic.screen.article.ArticleListActivity
import pl.norririo.treespot.application_basic.screen.event.detail.EventDetailActivity
import pl.norririo.treespot.application_basic.screen.event.list.EventListActivity
import pl.norririo.treespot.application_basic.screen.listCategory.legacy.CategoryLegacyListActivity
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListActivity
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListActivity
import pl.norririo.treespot.application_core.ProjectSettings
import server.LocalServerRule
import java.io.File
import java.util.Calendar

/** The content screens, opened as the app's navigator and lists open them, on the local server's sample data. */
@RunWith(RobolectricTestRunner::class)
class ContentScreensTest {

    @get:Rule
    val server = LocalServerRule()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fillFromServer() {
        // Copies the stub data, found relative to the working directory, into the server, then
        // builds the database through an update that must succeed.
        File("../stubs/server/data").copyRecursively(server.dataDir, overwrite = true)
        TreespotDatabaseManager.createDatabase()
        assertEquals(DatabaseFetchResult.DataFetchSuccess, TreespotDatabaseManager.updateDatabase())
    }

    /**
     * Every activity opened through open, so closeScreens can tear them down in reverse order.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Destroys the screens, whose view models would otherwise hear later tests' database changes; closes the database. */
    @After
    fun closeScreens() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        TreespotDatabaseManager.currentDatabase.close()
    }

    /**
     * Builds the activity class the intent names, passes it the intent, records its controller and
     * runs it through setup to the resumed state.
     */
    private fun <T : Activity> open(intent: Intent): T =
        @Suppress("UNCHECKED_CAST") (Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).also { opened += it }.setup().get())

    private inline fun <reified T : Activity> open(extras: Bundle): T = open(Intent(app, T::class.java).putExtras(extras))

    /**
     * Each call takes the next started intent from the shadow's queue, so repeated calls read
     * successive starts.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    /** The texts of the views with id under this view, in layout order. */
    private fun View.texts(id: Int): List<String> =
        if (this.id == id && this is TextView) listOf(text.toString())
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).texts(id) } }.orEmpty()

    private fun Activity.texts(id: Int) = window.decorView.texts(id)

    /**
     * single fails unless exactly one toolbar title is present.
     */
    private fun Activity.title() = texts(R.id.toolbar_title).single()

    /** Waits for a list (id list) of n rows, and returns it. */
    private fun Activity.rows(n: Int, root: View = window.decorView): RecyclerView {
        // Waits for exactly n children, so fewer or more keep it waiting.
        awaitMain { root.findViewById<RecyclerView>(R.id.list)?.childCount == n }
        return root.findViewById(R.id.list)
    }

    /**
     * runOnMap may hand over the map later; awaitMain waits until it has.
     */
    private fun Activity.map(): GoogleMap {
        var map: GoogleMap? = null
        findViewById<SafeMapView>(R.id.map_view).runOnMap { map = it }
        awaitMain { map != null }
        return map!!
    }

    /**
     * Waits for exactly n markers and returns their positions in marker order.
     */
    private fun GoogleMap.awaitMarkers(n: Int): List<LatLng> {
        awaitMain { markers.size == n }
        return markers.map { it.position }
    }

    @Test
    fun placesByCategoryLeadToTheirListWithPlannerToggleAndMap() {
        val categories = open<CategoryLegacyListActivity>(Bundle().putCategoryType(CategoryType.PLACE))
        val list = categories.findViewById<RecyclerView>(R.id.category_list)
        // Waits for both the two categories and the two recommended place cards.
        awaitMain { list.childCount == 2 && categories.texts(R.id.item_name).size == 2 }
        assertEquals("Places", categories.title())
        assertEquals(listOf("Zabytki", "Muzea"), list.texts(R.id.category_name))
        // The recommended places' cards.
        assertEquals(listOf("Rynek", "Klasztor Klarysek"), categories.texts(R.id.item_name))
        // A category with subcategories opens them; a subcategory opens its places.
        list.getChildAt(0).performClick()
        // The first category has subcategories, which open in the same list, so it grows to 3
        // rows.
        awaitMain { list.childCount == 3 }
        // The second row is a subcategory; it starts the place list for category 2, loading by
        // category id.
        list.getChildAt(1).performClick()
        val subcategory = categories.next()
        assertEquals(Triple(PlaceListActivity::class.java.name, 2, listOf(Tasks.LOAD_BY_CATEGORY_ID)),
            Triple(subcategory.component!!.className, subcategory.extras!!.getCategoryId(), subcategory.extras!!.getTasks()))
        // The all button starts another place list, which the next open reads from the queue.
        categories.findViewById<View>(R.id.all_button).performClick()

        // The permission and an enabled GPS provider are in place before the place list opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val places = open<PlaceListActivity>(categories.next())
        val rows = places.rows(3)
        assertEquals("Places", places.title())
        // Nearest first once the user's position is known, with the distance; rows show the town.
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.571; longitude = 20.6372 })
        awaitMain { rows.texts(R.id.item_name) == listOf("Muzeum Regionalne", "Rynek", "Klasztor Klarysek") }
        // The third distance passes a kilometre and is shown as 1.2 km rather than in metres.
        assertEquals(listOf("902 m", "945 m", "1.2 km"), rows.children.map { (it.findViewById<TextSwitcher>(R.id.item_distance_from_user_switcher).currentView as TextView).text.toString() }.toList())
        assertEquals(List(3) { "Stary Sącz" }, rows.texts(R.id.item_address))
        // The third row, Klasztor Klarysek, is place 2.
        rows.getChildAt(2).findViewById<CheckBox>(R.id.planner).performClick()
        assertTrue(PlannerRepository().isInPlanner(2))
        // The first row, Muzeum Regionalne, opens place 3.
        rows.getChildAt(0).performClick()
        assertEquals(3, places.next().extras!!.getItemId())

        // The map button shows the list's places.
        places.findViewById<View>(R.id.map_button).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        // Opens the intent the map button started, which carries the list's three places.
        val map = open<GlobalMapActivity>(places.next())
        assertEquals(3, map.map().awaitMarkers(3).size)
    }

    @Test
    fun placeDetailShowsPhotosInfoAudioTripsAndPlanner() {
        // Its sound first, so that its photo is the second of its multimedia and the first of its photos.
        TreespotDatabaseManager.currentDatabase.useDatabase { it.writableDatabase.execSQL("UPDATE multimedia SET ordinary = 0 WHERE id = 103") }
        val detail = open<ItemDetailActivity>(Bundle().putItemId(2))
        // Waits until the name is shown and the related routes are visible.
        awaitMain { detail.texts(R.id.item_name).isNotEmpty() && detail.findViewById<View>(R.id.related_routes).visibility == View.VISIBLE }
        assertEquals("Klasztor Klarysek", detail.title())
        // The map entry with the address, town and country; a tap shows the place on the map.
        assertEquals("Plac św. Kingi 1, Stary Sącz, Polska", detail.texts(R.id.info_pager_info).single())
        (detail.findViewById<View>(R.id.info_pager_info).parent as View).performClick()
        // The tap on the info row's parent started a map that loads its points from raw SQL.
        assertEquals(listOf(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL), detail.next().extras!!.getTasks())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.audio_layout).visibility)
        // The trips list lies inside the trips fragment, so rows searches from there.
        val trips = detail.rows(1, detail.findViewById(R.id.trips_in_place_fragment))
        assertEquals(listOf("Szlak zabytków"), trips.texts(R.id.item_name))

        // A photo opens the gallery on it.
        awaitMain { detail.findViewById<ViewGroup>(R.id.photopager_view_pager)?.childCount == 1 }
        // The single photo page is photo 102; the gallery opens on index 0 of that one id.
        detail.findViewById<ViewGroup>(R.id.photopager_view_pager).getChildAt(0).performClick()
        val gallery = detail.next()
        assertEquals(listOf(102) to 0, gallery.extras!!.getIds() to gallery.extras!!.getIndex())
        // Opening the gallery from that intent checks that it starts with these extras.
        open<TreespotGalleryActivity>(gallery)

        detail.findViewById<View>(R.id.toolbar_share_button).performClick()
        // The share tap starts a chooser, which carries the share intent as its EXTRA_INTENT.
        val share = detail.next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Klasztor ufundowany przez św. Kingę w 1280 roku."))

        // The planner toggle, then the planner lists the place.
        detail.findViewById<View>(R.id.planner).performClick()
        // Waits for the toggle's checked state before checking the stored planner.
        awaitMain { detail.findViewById<CheckBox>(R.id.planner).isChecked }
        assertTrue(PlannerRepository().isInPlanner(2))
        val planner = open<PlannerActivity>(Bundle())
        assertEquals(listOf("Klasztor Klarysek"), planner.rows(1).texts(R.id.item_name))
        assertEquals("Planner", planner.title())
    }

    @Test
    fun eventsShowTheirDaysInTheCalendarAndFilterByThePickedDay() {
        // The Jarmark, next month from midnight, so that the calendar (from this month on) offers it.
        val day = Calendar.getInstance().apply { add(Calendar.MONTH, 1); set(Calendar.DAY_OF_MONTH, 10) }
        // Zero-padded year-month-day; with the times below it becomes item 6's start and end.
        val date = "%tY-%<tm-%<td".format(day)
        TreespotDatabaseManager.currentDatabase.useDatabase {
            it.writableDatabase.execSQL("UPDATE item SET date_start = ?, date_end = ? WHERE id = 6", arrayOf("$date 00:00:00", "$date 20:00:00"))
        }
        // Opened as ArticleEventListActivity but held as EventListActivity, whose eventDecorator
        // is read below.
        val events: EventListActivity = open<ArticleEventListActivity>(
            Bundle().putCategoryType(CategoryType.ARTICLE).putCategoryId(ProjectSettings.EVENTS_CATEGORY_ID).putTask(Tasks.LOAD_BY_CATEGORY_ID))
        val rows = events.rows(2)
        assertEquals("Wydarzenia", events.title())
        // The first row is the other event, whose dates come from the stub data.
        assertEquals("20.06.2026 18:00 - 28.06.2026 22:00", rows.texts(R.id.item_date_start)[0])
        // Calendar months count from 0.
        val eventDay = CalendarDay.from(day)
        // The decorator lists the stub event's start day first, then the moved Jarmark's day.
        assertEquals(listOf(CalendarDay.from(2026, Calendar.JUNE, 20), eventDay), events.eventDecorator.dates)

        // Selecting the Jarmark's day and confirming leaves only that event in the list.
        events.findViewById<MaterialCalendarView>(R.id.calendar_view).setDateSelected(eventDay, true)
        events.findViewById<View>(R.id.confirm).performClick()
        awaitMain { rows.texts(R.id.item_name) == listOf("Jarmark Świętokingowski") }
        rows.getChildAt(0).performClick()

        val event = open<EventDetailActivity>(events.next())
        awaitMain { event.findViewById<View>(R.id.places_of_event).visibility == View.VISIBLE }
        // Start and end fall on one day, so the date is shown once with both times.
        assertEquals("${"%td.%<tm.%<tY".format(day)} 00:00 - 20:00", event.texts(R.id.item_date_start).single())
        assertEquals(listOf("Rynek"), event.rows(1, event.findViewById(R.id.places_in_event_fragment)).texts(R.id.item_name))
    }

    @Test
    fun eventShareTappedBeforeTheEventLoadsDoesNothing() {
        // The event's query waits on a scheduler that never runs.
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler() }
        // The handler is reset in finally, so later tests get the normal io scheduler even if an
        // assertion fails.
        try {
            val event = open<EventDetailActivity>(Bundle().putItemId(6))
            event.findViewById<View>(R.id.toolbar_share_button).performClick()
            // With the event not yet loaded, the share tap must start no activity.
            assertNull(shadowOf(event).nextStartedActivity)
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun articlesAndTripsListTheirItemsAndOpenTheirDetails() {
        val articles = open<ArticleListActivity>(
            Bundle().putCategoryType(CategoryType.ARTICLE).putCategoryId(ProjectSettings.ABOUT_REGION_CATEGORY_ID).putTask(Tasks.LOAD_BY_CATEGORY_ID))
        // rows(1) waits for the single article before its row is tapped.
        articles.rows(1).getChildAt(0).performClick()
        assertEquals("O regionie", articles.title())
        val article = open<ArticleDetailActivity>(articles.next())
        awaitMain { article.texts(R.id.item_name) == listOf("Historia Starego Sącza") }
        assertEquals(1, article.findViewById<ViewGroup>(R.id.item_photo_pager).childCount)

        val trips = open<TripListActivity>(Bundle().putCategoryType(CategoryType.TRIP).putTask(Tasks.LOAD_BY_CATEGORY_TYPE, 1))
        val rows = trips.rows(2)
        assertEquals("Trips", trips.title())
        assertEquals(listOf("Szlak zabytków", "Szlak nad Popradem"), rows.texts(R.id.item_name))
        rows.getChildAt(0).performClick()
        val trip = open<TripDetailActivity>(trips.next())
        awaitMain { trip.texts(R.id.item_name) == listOf("Szlak zabytków") }
        // Its three places, in order, on its map.
        assertEquals(listOf(LatLng(49.5625, 20.6372), LatLng(49.5607, 20.6391), LatLng(49.5629, 20.6366)), trip.map().awaitMarkers(3))
    }

    @Test
    fun globalMapShowsPoisAndRoutesAndFiltersByCategory() {
        // A two-point track written as 4.gpx; the single polyline drawn on the map must carry
        // exactly these points.
        ControlledRouterImpl.gpxDirectory().apply { mkdirs() }.resolve("4.gpx")
            .writeText("""<gpx><trk><trkseg><trkpt lat="49.5625" lon="20.6372"/><trkpt lat="49.5607" lon="20.6391"/></trkseg></trk></gpx>""")
        val activity = open<GlobalMapActivity>(Bundle().putTask(RouterTypePickHelper.PREAPARE_GLOBAL_ROUTER)
            .putTask(GlobalMapTasks.SHOW_ALL_POIS).putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)
            .putTask(GlobalMapTasks.ENABLE_POI_FILTER).putMapUpdateStrategy(MapUpdateStrategy.POIS))
        val map = activity.map()
        assertEquals(3, map.awaitMarkers(3).size)
        awaitMain { map.polylines.isNotEmpty() }
        assertEquals(listOf(LatLng(49.5625, 20.6372), LatLng(49.5607, 20.6391)), map.polylines.single().points)
        // The camera fits the places.
        awaitMain { map.cameraPosition.zoom > 12f }

        // A marker's info window opens its place.
        map.performMarkerClick(map.markers[2])
        // The marker at index 2 is place 3, whose info window opens its detail.
        map.performInfoWindowClick()
        assertEquals(3, activity.next().extras!!.getItemId())

        // The filter keeps the places of the picked category: "Muzea".
        activity.findViewById<View>(R.id.filter_button).performClick()
        // The filter dialog is a child of the fragment in the base container.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.base_fragment_container)!!
        awaitMain { fragment.childFragmentManager.fragments.isNotEmpty() }
        val dialog = (fragment.childFragmentManager.fragments.single() as DialogFragment).dialog as AlertDialog
        assertEquals(listOf("All categories", "Zabytki", "Kościoły", "Muzea"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it) })
        // Position 3 is Muzea, the fourth entry after "All categories".
        dialog.listView.performItemClick(null, 3, 3)
        // Only the Muzea place's marker remains.
        assertEquals(listOf(LatLng(49.5629, 20.6366)), map.awaitMarkers(1))
    }
}
