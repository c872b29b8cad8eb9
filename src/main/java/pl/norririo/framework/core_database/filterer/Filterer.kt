package pl.norririo.framework.core_database.filterer

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Narrows a list of entities: in memory (OnCollection) or in the query (OnDatabase).
 */
sealed class Filterer {

    /**
     * Keeps the entities of the last collection given that pass the last predicate given. The
     * collection passed at construction only stands in until setCollectionAndFilter gives one.
     */
    class OnCollection<T>(private var collection: List<T>) : Filterer() {

        private var predicate: (T) -> Boolean = { true }
        private var filled = false

        @Synchronized
        fun setCollectionAndFilter(collection: List<T>): List<T> {
            this.collection = collection
            filled = true
            return collection.filter(predicate)
        }

        /**
         * Null until setCollectionAndFilter has given a collection; the predicate then applies to it.
         */
        @Synchronized
        fun filter(predicate: (T) -> Boolean): List<T>? {
            this.predicate = predicate
            return if (filled) collection.filter(predicate) else null
        }
    }

    /**
     * Adds conditions to sqlBuilder's query.
     */
    class OnDatabase(private val sqlBuilder: SqlBuilder) : Filterer() {

        fun addFilters(filterOptions: Collection<FilterOption>) {
            filterOptions.forEach { sqlBuilder.filterCreator.addToFilter(it) }
        }

        fun getFilteredBuilder(receiver: (SqlBuilder) -> Unit) = receiver(sqlBuilder)
    }
}
