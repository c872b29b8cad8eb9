package pl.norririo.framework.treespot_framework.entities

/**
 * A trip as the lists show it: an item of type TRIP, which has the columns of every item.
 */
typealias SimpleTrip = SimpleItem
