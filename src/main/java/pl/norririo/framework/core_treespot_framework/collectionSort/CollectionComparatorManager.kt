package pl.norririo.framework.core_treespot_framework.collectionSort

/**
 * Finds the comparator that a picked sort option stands for.
 */
class CollectionComparatorManager<T>(private val comparators: List<CollectionComparator<T>>) {

    /**
     * The comparator with the option's id, reversed as the option says; null when there is none.
     */
    fun getByCollectionSortOption(option: CollectionSortOption): CollectionComparator<T>? =
        comparators.firstOrNull { it.id == option.id }?.copy(reversed = option.reversed)
}
