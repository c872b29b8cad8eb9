package pl.norririo.framework.treespot_framework.entities

/**
 * An event as the lists show it: an item with its dates (dateStart, dateEnd).
 */
typealias SimpleEvent = SimpleItem
