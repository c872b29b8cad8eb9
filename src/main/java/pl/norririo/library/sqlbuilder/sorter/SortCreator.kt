package pl.norririo.library.sqlbuilder.sorter

/**
 * Collects a query's sort order; the first one added sorts first.
 */
class SortCreator {

    val sortOptions = mutableListOf<SortOption>()

    fun addToSorter(sortOption: SortOption) {
        sortOptions.add(sortOption)
    }

    val sql: String get() = if (sortOptions.isEmpty()) "" else " ORDER BY " + sortOptions.joinToString(", ") { it.sql }
}
