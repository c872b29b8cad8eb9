package pl.norririo.framework.core_treespot_framework.filterAndSort

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * A part of a filter screen that adds a condition to the list's query; null adds none.
 */
interface FilterView {
    fun gatherFilterOptions(): FilterOption?
}
