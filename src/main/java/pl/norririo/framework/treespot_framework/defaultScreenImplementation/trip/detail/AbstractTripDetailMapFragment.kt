/*
 * Loads a trip, its places and its route in one Single on the IO scheduler, then draws them on the
 * main thread once the map is ready. The places come through the trip's item connections, sorted
 * by sequence. The route comes from ControlledRouterImpl.current, which is asked to create its
 * route first when it has none for the trip. onTripLoaded is open, so subclasses can draw
 * differently. The subscription is released when the view is destroyed.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_treespot_framework.baseFragment.AbstractMapFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.extensions.getItemId
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption

/**
 * The map of the trip whose id the arguments carry: a marker on each of its places, in the trip's
 * order, and its route from the router in the router settings' selected trip colour and width;
 * the camera fits them all.
 */
abstract class AbstractTripDetailMapFragment<P : AbstractSimpleItem, T : AbstractSimpleItem> : AbstractMapFragment() {

    override val layoutId: Int = R.layout.fragment_map

    abstract val placeRepository: ItemRepository<P>

    abstract val tripRepository: ItemRepository<T>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tripId = arguments?.getItemId() ?: 0
        Single.fromCallable {
            // first() throws when no trip has this id, for example id 0. Any exception in this
            // callable reaches the error handler below, which only logs.
            val trip = tripRepository.simpleGetAndConvertItems(
                ItemSqlBuilder().withSimple().withCity().filterById { FilterOption.EQ(it, tripId) }.buildSql()
            ).first()
            val placesBuilder = ConnectedItem.PlacesOnTrip().getSqlBuilder(tripId)
            // Ascending sequence keeps the places, and so the markers, in the trip's order.
            placesBuilder.sortCreator.addToSorter(SortOption.ASC("item_connection.sequence"))
            val router = ControlledRouterImpl.current
            // The route is read again after createRouter and may still be empty; onTripLoaded
            // handles that.
            if (router.getRoute(tripId).isEmpty()) router.createRouter()
            // The Triple is destructured in the subscribe lambda.
            Triple(trip, placeRepository.simpleGetAndConvertItems(placesBuilder.buildSql()), router.getRoute(tripId))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (trip, places, route) -> mapView.runOnMap { onTripLoaded(it, trip, places, route) } },
                { Log.e(TAG, "The trip $tripId could not be loaded", it) })
            .releaseOnDestroyView()
    }

    open fun onTripLoaded(map: GoogleMap, trip: T, places: List<P>, route: List<LatLng>) {
        // A place without a position (a 0 coordinate) gets no marker.
        places.mapNotNull { it.position }.forEach { map.addMarker(MarkerOptions().position(it)) }
        // With an empty route no polyline is drawn.
        if (route.isNotEmpty()) {
            val routerSettings = BaseTreespotApplication.settings.databaseSettings.routerSettings
            map.addPolyline(PolylineOptions().addAll(route).color(routerSettings.selectedTripColor).width(routerSettings.selectedTripWidth))
        }
        // The camera bounds cover every marker, every route point and the trip itself. For
        // example, 3 placed places, 40 route points and a trip with a position give 44 points.
        val points = places.mapNotNull { it.position } + route + listOfNotNull(trip.position)
        // LatLngBounds.Builder.build() throws when no point was included. This form of
        // newLatLngBounds also needs a laid-out map, so the camera stays put while the view has no
        // size.
        if (points.isNotEmpty() && mapView.width > 0 && mapView.height > 0) {
            val bounds = points.fold(LatLngBounds.builder()) { builder, point -> builder.include(point) }.build()
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, CAMERA_PADDING))
        }
        // Called whether or not anything was drawn.
        onMapContentReady()
    }

    private companion object {
        const val TAG = "TripDetailMap"
        /**
         * Padding in pixels around the bounds.
         */
        const val CAMERA_PADDING = 48
    }
}
