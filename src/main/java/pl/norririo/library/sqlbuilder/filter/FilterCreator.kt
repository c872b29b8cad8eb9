package pl.norririo.library.sqlbuilder.filter

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * Collects a query's conditions; all of them must hold.
 */
class FilterCreator {

    val filters = mutableListOf<FilterOption>()

    fun addToFilter(filterOption: FilterOption) {
        filters.add(filterOption)
    }

    /**
     * The provider receives the column and returns the condition on it.
     */
    fun addToFilter(column: String, filterOptionProvider: (String) -> FilterOption) {
        addToFilter(filterOptionProvider(column))
    }

    val sql: String get() = if (filters.isEmpty()) "" else " WHERE " + filters.joinToString(" AND ") { it.sql }
    val args: List<String> get() = filters.flatMap { it.args }
}
