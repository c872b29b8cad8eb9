package pl.norririo.framework.treespot_framework.entities

import android.annotation.SuppressLint

import java.util.Date

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * An item as the lists show it: a place, a trip (SimpleTrip) or an event (SimpleEvent, with its
 * dates).
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class SimpleItem(
    override val id: Int,
    override var name: String = "",
    override var address: String = "",
    override var city: String = "",
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0,
    override var photoId: Int = 0,
    override var categoryId: Int = 0,
    var dateStart: Date? = null,
    var dateEnd: Date? = null,
    override val distanceFromUser: String = "",
    override val doubleDistanceFromUser: Long = -1
) : AbstractSimpleItem(id) {

    companion object {

        /**
         * The names are read on first use, so the application must exist by then.
         */
        val nameComparator by lazy {
            CollectionComparator<SimpleItem>(BaseTreespotApplication.getString(R.string.item_sort_by_name), 1, false) { first, second ->
                first.name.compareTo(second.name, ignoreCase = true)
            }
        }

        /**
         * Nearest first; items whose distance is unknown (-1) come last.
         */
        val distanceComparator by lazy {
            CollectionComparator<SimpleItem>(BaseTreespotApplication.getString(R.string.item_sort_by_distance), 2, false) { first, second ->
                val firstDistance = if (first.doubleDistanceFromUser == -1L) Long.MAX_VALUE else first.doubleDistanceFromUser
                val secondDistance = if (second.doubleDistanceFromUser == -1L) Long.MAX_VALUE else second.doubleDistanceFromUser
                firstDistance.compareTo(secondDistance)
            }
        }

        val comparators: List<CollectionComparator<SimpleItem>>
            get() = listOf(nameComparator, distanceComparator)
    }
}
