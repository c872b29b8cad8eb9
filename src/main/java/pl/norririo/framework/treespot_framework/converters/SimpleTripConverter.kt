package pl.norririo.framework.treespot_framework.converters

/**
 * Reads trips for the lists: a SimpleTrip is a SimpleItem.
 */
typealias SimpleTripConverter = SimpleItemConverter
