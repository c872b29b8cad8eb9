package pl.norririo.treespot.application_basic.screen.trip.detail

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/**
 * The trip of a trip's detail, shared by its map and its content panel.
 */
class TripDetailViewModel : AbstractItemDetailViewModel<Trip>(ItemRepository(ItemConverter())) {

    /**
     * The content panel's height in pixels, once its description is laid out.
     */
    val panelHeightSubject: Subject<Float> = BehaviorSubject.create<Float>().toSerialized()
}
