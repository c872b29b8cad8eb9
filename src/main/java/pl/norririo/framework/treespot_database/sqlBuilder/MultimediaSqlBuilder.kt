package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

/**
 * Query builder for multimedia: an item's photos and sounds. Every call adds to this builder and
 * returns it.
 */
class MultimediaSqlBuilder : BaseSqlBuilder() {

    /**
     * A MultimediaType's name, e.g. "SOUND".
     */
    fun withType(): MultimediaSqlBuilder {
        columns.add("multimedia.type")
        return this
    }

    fun withItemId(): MultimediaSqlBuilder {
        columns.add("multimedia.item_id")
        return this
    }

    fun withAuthor(): MultimediaSqlBuilder {
        columns.add("multimedia.author")
        return this
    }

    /**
     * Left outer join, so multimedia without a title in the current language stay, with a NULL
     * title.
     */
    fun withTitle(): MultimediaSqlBuilder {
        joins.add(
            LeftOuterJoin(
                "multimedia_translation",
                "multimedia.id",
                "multimedia_translation.multimedia_id",
                Where.SimpleWhere("multimedia_translation.lang = ?", language)
            )
        )
        columns.add("multimedia_translation.title")
        return this
    }

    /**
     * The provider receives "multimedia.ordinary", the multimedia's place among its item's.
     */
    fun sortByOrdinary(sortOptionProvider: (String) -> SortOption): MultimediaSqlBuilder {
        sortCreator.addToSorter(sortOptionProvider("multimedia.ordinary"))
        return this
    }

    override val tableName = "multimedia"

    override fun idColumn() = "multimedia.id"
}
