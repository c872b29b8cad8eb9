package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

/**
 * Query builder for item: places, events, articles and trips (item.type holds which). Name and
 * description come from item_translation in the current language, so items without one are left
 * out. Every call adds to this builder and returns it.
 */
class ItemSqlBuilder : BaseSqlBuilder() {

    /**
     * What a list row shows: name, type, main category, picture, position and address.
     */
    fun withSimple(): ItemSqlBuilder {
        joinTranslation()
        columns.add("item_translation.name")
        columns.add("item.type")
        columns.add("item.category_id")
        columns.add("item.photo_id")
        columns.add("item.latitude")
        columns.add("item.longitude")
        columns.add("item.address")
        return this
    }

    fun withCity(): ItemSqlBuilder {
        columns.add("item.city")
        return this
    }

    /**
     * Everything an item holds.
     */
    fun withAllForItem(): ItemSqlBuilder {
        withSimple()
        withCity()
        columns.add("item_translation.description")
        columns.add("item.phone")
        columns.add("item.email")
        columns.add("item.www")
        columns.add("item.recommended")
        columns.add("item.weight")
        columns.add("item.date_start")
        columns.add("item.date_end")
        return this
    }

    /**
     * The provider receives "item.recommended", 1 for a recommended item.
     */
    fun filterByRecommended(filterOptionProvider: (String) -> FilterOption): ItemSqlBuilder {
        filterCreator.addToFilter("item.recommended", filterOptionProvider)
        return this
    }

    /**
     * The provider receives "item_category.category_id": any of the item's categories.
     */
    fun filterByAnyCategoryId(filterOptionProvider: (String) -> FilterOption): ItemSqlBuilder {
        joins.add(InnerJoin("item_category", "item.id", "item_category.item_id"))
        filterCreator.addToFilter("item_category.category_id", filterOptionProvider)
        return this
    }

    /**
     * The provider receives "item.category_id": the item's main category.
     */
    fun filterByMainCategoryId(filterOptionProvider: (String) -> FilterOption): ItemSqlBuilder {
        filterCreator.addToFilter("item.category_id", filterOptionProvider)
        return this
    }

    /**
     * The provider receives "item.type", a category type's name, e.g. "PLACE".
     */
    fun filterByType(filterOptionProvider: (String) -> FilterOption): ItemSqlBuilder {
        filterCreator.addToFilter("item.type", filterOptionProvider)
        return this
    }

    /**
     * The provider receives "item.date_start", text such as "2019-07-01 18:00:00", which compares
     * in date order.
     */
    fun filterByStartDate(filterOptionProvider: (String) -> FilterOption): ItemSqlBuilder {
        filterCreator.addToFilter("item.date_start", filterOptionProvider)
        return this
    }

    override fun filterById(filterOptionProvider: (String) -> FilterOption): ItemSqlBuilder {
        super.filterById(filterOptionProvider)
        return this
    }

    fun sortByWeight(sortOptionProvider: (String) -> SortOption): ItemSqlBuilder {
        sortCreator.addToSorter(sortOptionProvider("item.weight"))
        return this
    }

    private fun joinTranslation() {
        joins.add(
            InnerJoin(
                "item_translation",
                "item.id",
                "item_translation.item_id",
                Where.SimpleWhere("item_translation.lang = ?", language)
            )
        )
    }

    override val tableName = "item"

    override fun idColumn() = "item.id"
}
