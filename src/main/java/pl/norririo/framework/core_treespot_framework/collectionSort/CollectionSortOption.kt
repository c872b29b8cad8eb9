package pl.norririo.framework.core_treespot_framework.collectionSort

/**
 * A sort order the user can pick, as the filter screen shows it: the CollectionComparator with
 * this id, reversed or not.
 */
data class CollectionSortOption(val name: String, val id: Int, val reversed: Boolean)
