package pl.norririo.framework.treespot_framework

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.*
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.navigationDrawer.*
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.*
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.*
import pl.norririo.framework.treespot_framework.navigationDrawer.TreespotNavigator
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory

class Screen : Activity()

/** Opens sections the way the app's navigator does. */
class SampleNavigator : TreespotNavigator(FragmentActivity::class.java) {
    override val onEventClick: (Context) -> Unit = { context ->
        val bundle = Bundle().putCategoryType(CategoryType.ARTICLE).putCategoryId(74).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID)
        context.startActivity(Intent(context, Screen::class.java).putExtras(bundle))
    }
    override val onMapClick: (Context) -> Unit = {
        it.startWithBundle(Bundle().putTask(GlobalMapTasks.SHOW_ALL_POIS).putTask(GlobalMapTasks.ENABLE_POI_FILTER)
            .putMapUpdateStrategy(MapUpdateStrategy.POIS), Screen::class.java)
    }
    override val onAboutClick: (Context) -> Unit = { it.startWithBundle(Bundle().putSlug("app-info"), Screen::class.java) }
    override val onTripClick: (Context) -> Unit = {}
    override val onPlaceClick: (Context) -> Unit = {}
    override val onPlannerClick: (Context) -> Unit = {}
    override val onSettingsClick: (Context) -> Unit = {}
    override val onPolicyPrivacyClick: (Context) -> Unit = {}
}

class PlaceListViewModel : AbstractItemListViewModel<SimpleItem>(ItemRepository(SimpleItemConverter()))

class PlaceListFragment : AbstractItemListFragment<SimpleItem>() {
    override val layoutManager by lazy { LinearLayoutManager(context) }
    override val adapter by lazy {
        ItemAutoNotifyAdapter(BaseViewHolderManager { parent: ViewGroup? ->
            object : BasePlaceViewHolder(FrameLayout(parent!!.context)) {
                override val itemBinder = BaseItemBinder<SimpleItem>(itemView as ViewGroup)
            }
        })
    }
    override val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(PlaceListViewModel::class.java) }
    override val possibleComparators get() = SimpleItem.comparators
    override fun copyWithNewDistance(entity: SimpleItem, newDistance: String, newNumberDistance: Long) =
        entity.copy(distanceFromUser = newDistance, doubleDistanceFromUser = newNumberDistance)
}

class TripMapFragment : AbstractTripDetailMapFragment<SimpleItem, SimpleItem>() {
    var map: GoogleMap? = null
    override val baseMapLayoutId = R.layout.activity_gallery
    override val placeRepository = ItemRepository(SimpleItemConverter())
    override val tripRepository = ItemRepository(SimpleItemConverter())
    override fun onTripLoaded(map: GoogleMap, trip: SimpleItem, places: List<SimpleItem>, route: List<LatLng>) {
        super.onTripLoaded(map, trip, places, route)
        this.map = map
    }
}

@RunWith(RobolectricTestRunner::class)
class TreespotScreensTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun navigatorOpensSectionsWithTheExtrasTheirScreensRead() {
        val navigator = SampleNavigator()
        val buttons = LinearLayout(activity).apply { listOf(R.id.intro_events, R.id.drawer_map).forEach { addView(Button(activity).apply { id = it }) } }
        navigator.initCustomViews(activity, buttons, clear = false)
        buttons.findViewById<Button>(R.id.intro_events).performClick()
        val events = shadowOf(activity).nextStartedActivity.extras!!
        // What ArgumentProcessorFragment hands to hasCategoryType, and ItemListTaskFactory reads.
        assertEquals(CategoryType.ARTICLE, events.getSerializable(ArgumentProcessorFragment.CATEGORY_TYPE))
        assertEquals(74 to listOf(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID), events.getCategoryId() to events.getTasks())

        // With clear, the back stack is cleared down to the intro first (the latest comes first here).
        navigator.initCustomViews(activity, buttons, clear = true)
        buttons.findViewById<Button>(R.id.drawer_map).performClick()
        val map = shadowOf(activity).nextStartedActivity.extras!!
        assertEquals(listOf(GlobalMapTasks.SHOW_ALL_POIS, GlobalMapTasks.ENABLE_POI_FILTER), map.getTasks())
        assertEquals(MapUpdateStrategy.POIS, map.getMapUpdateStrategy())
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(activity).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)

        navigator.invoke(activity, ApplicationTags.aboutAppTag, null)
        assertEquals("app-info", shadowOf(activity).nextStartedActivity.extras!!.getSlug())
        navigator.invoke(activity, ActionTag("other"), null)
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.startWithItemId<Screen>(7)
        activity.startWithItemId(8, Screen::class.java)
        assertEquals(listOf(8, 7), List(2) { shadowOf(activity).nextStartedActivity.extras!!.getItemId() })
    }

    @Test
    fun placeListIsSortedByDistanceFromTheUsersFirstFix() {
        insertSampleItems()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fragment = PlaceListFragment().apply {
            arguments = Bundle().putCategoryType(CategoryType.PLACE).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE)
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fun shown() = fragment.adapter.items.map { it.name to it.distanceFromUser }

        awaitMain { fragment.adapter.items.size == 3 }
        assertEquals(listOf("Rynek" to "", "Klasztor" to "", "Muzeum" to ""), shown())
        fragment.filterViewModel.pickedCollectionSortSubject.onNext(listOf(SimpleItem.distanceComparator.createCollectionSortOption()))
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.57; longitude = 20.63 })
        awaitMain { fragment.adapter.items.first().name == "Muzeum" }
        assertEquals(listOf("Muzeum" to "0 m", "Rynek" to "983 m", "Klasztor" to "1.2 km"), shown())
        assertEquals(3, fragment.listView.adapter?.itemCount)

        fragment.filterViewModel.pickedCollectionSortSubject.onNext(listOf(SimpleItem.nameComparator.createCollectionSortOption().copy(reversed = true)))
        awaitMain { fragment.adapter.items.first().name == "Rynek" }
        assertEquals(listOf("Rynek", "Muzeum", "Klasztor"), shown().map { it.first })
    }
}
