package pl.norririo.framework.treespot_framework.entities

/**
 * A trip as its detail shows it: an item of type TRIP, which has the columns of every item.
 */
typealias Trip = Item
