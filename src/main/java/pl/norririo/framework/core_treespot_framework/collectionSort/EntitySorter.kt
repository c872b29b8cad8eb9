package pl.norririo.framework.core_treespot_framework.collectionSort

/**
 * Sorts entities by the comparators set last: by the first, ties by the second, and so on.
 */
class EntitySorter<T> {

    @Volatile
    private var comparators: List<Comparator<T>> = emptyList()

    fun setSortComparators(comparators: List<Comparator<T>>) {
        this.comparators = comparators
    }

    /**
     * A sorted copy; the entities' own order when no comparator is set.
     */
    fun sort(entities: MutableList<T>): List<T> {
        val order = comparators.reduceOrNull { first, second -> first.then(second) } ?: return entities.toList()
        return entities.sortedWith(order)
    }
}
