package pl.norririo.framework.treespot_framework.treespotConnections

import pl.norririo.framework.core_treespot_framework.types.CategoryType

/**
 * Which linked items a detail screen of each item type shows.
 */
object CategoryTypeConnectionProvider {

    /**
     * None for an item whose type is no CategoryType (null).
     */
    fun getConnectedItems(type: CategoryType?): List<ConnectedItem> = when (type) {
        CategoryType.PLACE -> listOf(ConnectedItem.TripsOnItem())
        CategoryType.TRIP -> listOf(ConnectedItem.PlacesOnTrip())
        CategoryType.ARTICLE -> listOf(ConnectedItem.PlaceOfEvent())
        null -> emptyList()
    }
}
