package pl.norririo.framework.core_treespot_framework.entities

/**
 * An entity a list can filter by its name.
 */
interface NameItem {
    val name: String
}
