package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

/**
 * Query builder for category. Every call adds to this builder and returns it.
 */
class CategorySqlBuilder : BaseSqlBuilder() {

    /**
     * Inner join, so categories without a name in the current language are left out.
     */
    fun withName(): CategorySqlBuilder {
        joins.add(
            InnerJoin(
                "category_translation",
                "category.id",
                "category_translation.category_id",
                Where.SimpleWhere("category_translation.lang = ?", language)
            )
        )
        columns.add("category_translation.name")
        return this
    }

    /**
     * The provider receives "category.type", a category type's name, e.g. "PLACE".
     */
    fun filterByType(filterOptionProvider: (String) -> FilterOption): CategorySqlBuilder {
        filterCreator.addToFilter("category.type", filterOptionProvider)
        return this
    }

    /**
     * The provider receives "category.parent_id", NULL for a top-level category.
     */
    fun filterByParentId(filterOptionProvider: (String) -> FilterOption): CategorySqlBuilder {
        filterCreator.addToFilter("category.parent_id", filterOptionProvider)
        return this
    }

    fun sortBySequence(sortOptionProvider: (String) -> SortOption): CategorySqlBuilder {
        sortCreator.addToSorter(sortOptionProvider("category.sequence"))
        return this
    }

    override val tableName = "category"

    override fun idColumn() = "category.id"
}
