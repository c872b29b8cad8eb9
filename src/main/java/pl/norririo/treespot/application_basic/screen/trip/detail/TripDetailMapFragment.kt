/*
 * Configures the trip detail map with its layout and two repositories: one converts rows to
 * SimpleItem places, the other to SimpleTrip trips.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.treespot.application_basic.R

/**
 * The trip's places and route on the map of its detail.
 */
class TripDetailMapFragment : AbstractTripDetailMapFragment<SimpleItem, SimpleTrip>() {

    override val baseMapLayoutId: Int = R.layout.trip_detail_map_layout

    /**
     * Converts query rows into SimpleItem, the type the base class expects for the trip's places.
     */
    override val placeRepository = ItemRepository(SimpleItemConverter())

    /**
     * The same repository type as placeRepository with a SimpleTrip converter, so the trip itself
     * comes back as a SimpleTrip.
     */
    override val tripRepository = ItemRepository(SimpleTripConverter())
}
