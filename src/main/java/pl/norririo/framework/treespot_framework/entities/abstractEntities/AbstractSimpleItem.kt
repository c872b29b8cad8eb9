package pl.norririo.framework.treespot_framework.entities.abstractEntities

import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

import pl.norririo.framework.core_treespot_framework.entities.NameItem
import pl.norririo.library.baseEntity.Entity

/**
 * An item of the main database as a list row or a card shows it: its name, address, picture,
 * main category and position, and its distance from the user once known (distanceFromUser as
 * shown, doubleDistanceFromUser in metres, -1 while unknown).
 */
abstract class AbstractSimpleItem(id: Int) : Entity(id), Parcelable, NameItem {

    abstract override var name: String
    abstract var address: String
    abstract var city: String
    abstract var latitude: Double
    abstract var longitude: Double
    abstract var photoId: Int
    abstract var categoryId: Int
    abstract val distanceFromUser: String
    abstract val doubleDistanceFromUser: Long

    val hasPhoto: Boolean
        get() = photoId != 0

    /**
     * Null when a coordinate is 0, which the database holds for an item without a position.
     */
    val position: LatLng?
        get() = if (latitude != 0.0 && longitude != 0.0) LatLng(latitude, longitude) else null
}
