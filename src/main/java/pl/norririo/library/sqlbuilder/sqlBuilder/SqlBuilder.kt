package pl.norririo.library.sqlbuilder.sqlBuilder

import pl.norririo.library.sqlbuilder.filter.FilterCreator
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortCreator
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Join

/**
 * Builds a SELECT on tableName: the id column, then the added columns, the joins, the conditions
 * (all must hold) and the sort order. Values are never written into the SQL: buildSql returns them
 * as the arguments of its "?", in order. Columns and joins added twice are used once.
 */
abstract class SqlBuilder {

    abstract val tableName: String

    abstract fun idColumn(): String

    protected val columns: MutableSet<String> = LinkedHashSet()
    protected val joins: MutableSet<Join> = LinkedHashSet()
    val filterCreator = FilterCreator()
    val sortCreator = SortCreator()

    /**
     * The provider receives the id column and returns the condition on it.
     */
    open fun filterById(filterOptionProvider: (String) -> FilterOption): SqlBuilder {
        filterCreator.addToFilter(idColumn(), filterOptionProvider)
        return this
    }

    fun buildSql(): RawSql {
        val selected = LinkedHashSet<String>().apply {
            add(idColumn())
            addAll(columns)
        }
        val sql = "SELECT " + selected.joinToString(", ") + " FROM " + tableName +
                joins.joinToString("") { " " + it.sql } + filterCreator.sql + sortCreator.sql
        return RawSql(sql, joins.flatMap { it.args } + filterCreator.args)
    }

    /**
     * Adds this builder's columns, joins, conditions and sort order to other.
     */
    fun copyTo(other: SqlBuilder) {
        other.columns.addAll(columns)
        other.joins.addAll(joins)
        other.filterCreator.filters.addAll(filterCreator.filters)
        other.sortCreator.sortOptions.addAll(sortCreator.sortOptions)
    }
}
