package pl.norririo.framework.core_treespot_framework.collectionSort

/**
 * A named order of entities; reversed turns it around.
 */
data class CollectionComparator<T>(
    val name: String,
    val id: Int,
    val reversed: Boolean,
    val comparator: (T, T) -> Int
) {
    fun createCollectionSortOption() = CollectionSortOption(name, id, reversed)
}
