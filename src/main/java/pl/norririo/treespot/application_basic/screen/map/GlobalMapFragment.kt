/*
 * Drives a map screen from the list of tasks in the fragment's arguments. onViewCreated wires the
 * info-window tap and the initial camera, then starts each requested job. Route drawing combines
 * the router's route map with the trip items and redraws all polylines on each emission. Marker
 * loading goes through one SerialDisposable, so a newer query replaces the previous one, and
 * poiMarkers maps each marker back to its item id. The filter button resets the shared filter
 * subject, and each closing of the dialog reloads the markers with the latest filters.
 */
package pl.norririo.treespot.application_basic.screen.map

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core.extensions.getTasks
import pl.norririo.framework.core_treespot_framework.baseFragment.AbstractMapFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.RouterTypePickHelper
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.TreespotFramework
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.getMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.getRawSql
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.filter.FilterCategoryViewModel
import pl.norririo.treespot.application_basic.screen.filter.MapFilterCategoryDialog
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

/**
 * A map that does the tasks its arguments carry (Bundle.putTask):
 * - PREAPARE_GLOBAL_ROUTER: reads the trips' routes into the router, unless it has them;
 * - OBSERVE_SQL_SEGMENTS: draws the route of each trip in the database, again when the router
 *   changes;
 * - SHOW_ALL_POIS: a marker on each item of the app's type;
 * - LOAD_POIS_FROM_RAW_SQL: a marker on each item of the query that putRawSql gives;
 * - ENABLE_POI_FILTER: a button that narrows SHOW_ALL_POIS' items to one category.
 * With the update strategy POIS the camera fits the markers, else it shows the settings' area. A
 * tap on a marker's info window opens its item.
 */
class GlobalMapFragment : AbstractMapFragment() {

    override val layoutId: Int = R.layout.fragment_map

    override val baseMapLayoutId: Int = R.layout.global_map_layout

    /**
     * Activity-scoped, so filter and dismissal events that other screens of the activity push into
     * FilterCategoryViewModel reach this fragment.
     */
    private val filterViewModel by lazy { ViewModelProviders.of(requireActivity()).get(FilterCategoryViewModel::class.java) }

    private val itemRepository = ItemRepository(SimpleItemConverter())

    /**
     * Maps each marker to its item id, used to open the item from its info window. It is cleared
     * on every marker redraw and in onDestroyView.
     */
    private val poiMarkers = mutableMapOf<Marker, Int>()

    /**
     * The routes currently drawn; they are removed before each redraw so old routes do not pile
     * up.
     */
    private var segmentLines = emptyList<Polyline>()

    /**
     * Holds the current marker query. set() disposes the previous one, so only the latest query's
     * result is drawn.
     */
    private val poisLoading = SerialDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No arguments or no tasks give an empty set. Then only the info-window listener and the
        // camera are set up, and the when below falls to onMapContentReady.
        val tasks = arguments?.getTasks().orEmpty()
        // The listener looks up the marker's id at tap time, so it also covers markers added
        // later.
        mapView.runOnMap { map ->
            map.setOnInfoWindowClickListener { marker -> poiMarkers[marker]?.let { context.startWithItemId(it, ItemDetailActivity::class.java) } }
            // With POIS the camera is left for showPois to fit around the markers. Any other or
            // missing strategy moves it at once to the settings' base position and zoom.
            if (arguments?.getMapUpdateStrategy() != MapUpdateStrategy.POIS) {
                val (position, zoom) = BaseTreespotApplication.settings.baseCameraUpdateIngredients
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom))
            }
        }
        // These three jobs are independent and may all run; marker loading below picks a single
        // source.
        if (RouterTypePickHelper.PREAPARE_GLOBAL_ROUTER in tasks) prepareRouter()
        if (GlobalMapTasks.OBSERVE_SQL_SEGMENTS in tasks) observeSegments()
        if (GlobalMapTasks.ENABLE_POI_FILTER in tasks) enablePoiFilter(view)
        val rawSql = arguments?.getRawSql()
        // Raw SQL wins over SHOW_ALL_POIS when both are present and the query exists.
        // LOAD_POIS_FROM_RAW_SQL without a query falls through to SHOW_ALL_POIS, or else to
        // onMapContentReady.
        when {
            GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL in tasks && rawSql != null -> showPois(rawSql)
            GlobalMapTasks.SHOW_ALL_POIS in tasks -> showPois(allPois(emptyList()))
            else -> onMapContentReady()
        }
    }

    override fun onDestroyView() {
        // Disposes a marker query still in flight so that its result does not reach the destroyed
        // view.
        poisLoading.set(null)
        poiMarkers.clear()
        super.onDestroyView()
    }

    private fun prepareRouter() {
        // Runs on io because blockingFirst waits for the router's first routes value. The router
        // is created only when that value is an empty map, and errors are only logged.
        Completable.fromAction {
            val router = ControlledRouterImpl.current
            if (router.routes.blockingFirst().isEmpty()) router.createRouter()
        }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Log.e(TAG, "The router could not be prepared", it) })
            .releaseOnDestroyView()
    }

    private fun observeSegments() {
        val trips = itemRepository.loadItems(ItemSqlBuilder().filterByType { FilterOption.EQ(it, CategoryType.TRIP.name) })
        val routerSettings = BaseTreespotApplication.settings.databaseSettings.routerSettings
        // Recomputes whenever the routes or the trip list emit, once both have emitted at least
        // once. Trips with no route or an empty route are dropped: trips 1, 2, 3 with routes {1:
        // [a, b], 3: []} give one segment.
        Observable.combineLatest(ControlledRouterImpl.current.routes, trips,
            BiFunction { routes: Map<Int, List<LatLng>>, tripList: List<SimpleItem> ->
                tripList.mapNotNull { routes[it.id] }.filter { it.isNotEmpty() }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ segments ->
                mapView.runOnMap { map ->
                    segmentLines.forEach { it.remove() }
                    // Each segment becomes a polyline in the selected-trip color and width from
                    // the router settings.
                    segmentLines = segments.map {
                        map.addPolyline(PolylineOptions().addAll(it).color(routerSettings.selectedTripColor).width(routerSettings.selectedTripWidth))
                    }
                }
            }, { Log.e(TAG, "The routes could not be shown", it) })
            .releaseOnDestroyView()
    }

    /**
     * The filter dialog starts from every category; its pick applies once it is closed.
     */
    private fun enablePoiFilter(view: View) {
        view.findViewById<View>(R.id.filter_button).apply {
            visibility = View.VISIBLE
            onClick {
                // Resetting to an empty list lets each opening of the dialog start with no
                // condition, so a closing that adds no filter shows every item of the app type.
                filterViewModel.filterSubject.onNext(emptyList())
                MapFilterCategoryDialog().show(childFragmentManager, FILTER_DIALOG_TAG)
            }
        }
        // Each closing takes the filter list emitted last before it; a closing before any filter
        // emission is dropped by withLatestFrom.
        filterViewModel.dismissedDialogSubject
            .withLatestFrom(filterViewModel.filterSubject, BiFunction { _: Boolean, filters: Collection<FilterOption> -> filters })
            .subscribe { showPois(allPois(it)) }
            .releaseOnDestroyView()
    }

    /**
     * The query covers every item of the current app type plus each condition in filters; an empty
     * collection gives all items of that type.
     */
    private fun allPois(filters: Collection<FilterOption>): RawSql = ItemSqlBuilder().withSimple()
        .filterByType { FilterOption.EQ(it, TreespotFramework.currentAppType) }
        .apply { filters.forEach { filterCreator.addToFilter(it) } }
        .buildSql()

    private fun showPois(rawSql: RawSql) {
        // Errors are only logged and leave the earlier markers on the map, because the map-side
        // showPois is not reached.
        poisLoading.set(itemRepository.getAndConvertItems(rawSql)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> mapView.runOnMap { showPois(it, items) } }, { Log.e(TAG, "The points could not be loaded", it) }))
    }

    private fun showPois(map: GoogleMap, items: List<SimpleItem>) {
        // Old markers leave the map before new ones are added.
        poiMarkers.keys.forEach { it.remove() }
        poiMarkers.clear()
        // Items without a position get no marker: 10 items with 2 lacking positions give 8
        // markers.
        items.forEach { item -> item.position?.let { poiMarkers[map.addMarker(MarkerOptions().position(it))] = item.id } }
        // The camera is fitted only with strategy POIS and at least one marker. With no markers it
        // stays where it was.
        if (arguments?.getMapUpdateStrategy() == MapUpdateStrategy.POIS && poiMarkers.isNotEmpty()) {
            val bounds = poiMarkers.keys.fold(LatLngBounds.builder()) { builder, marker -> builder.include(marker.position) }.build()
            // Fitting needs the map's size, known once it is loaded.
            map.setOnMapLoadedCallback { map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, CAMERA_PADDING)) }
        }
        // Called once the markers are placed, while the camera fit may still be waiting for the
        // map to load.
        onMapContentReady()
    }

    private companion object {
        const val TAG = "GlobalMap"
        const val FILTER_DIALOG_TAG = "filter"
        /**
         * Padding in pixels around the bounds fitted by newLatLngBounds.
         */
        const val CAMERA_PADDING = 48
    }
}
