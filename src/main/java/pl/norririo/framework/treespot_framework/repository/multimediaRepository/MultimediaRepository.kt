package pl.norririo.framework.treespot_framework.repository.multimediaRepository

import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.converters.MultimediaConverter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption

/**
 * The photos and sounds of the main database's items.
 */
class MultimediaRepository : Repository<Multimedia>(MultimediaConverter(), TreespotDatabaseManager) {

    /**
     * The multimedia of the item itemId, with the columns and order of multimediaSqlBuilder, which
     * stays as it is; blocking.
     */
    fun simpleLoadMultimedias(itemId: Int, multimediaSqlBuilder: MultimediaSqlBuilder): List<Multimedia> {
        val builder = MultimediaSqlBuilder()
        multimediaSqlBuilder.copyTo(builder)
        builder.filterCreator.addToFilter(ITEM_ID_COLUMN) { FilterOption.EQ(it, itemId) }
        return simpleGetAndConvertItems(builder.buildSql())
    }

    companion object {

        private const val ITEM_ID_COLUMN = "multimedia.item_id"

        /**
         * Type, item and title of each multimedia, in the items' order; a new builder on each read.
         */
        val multimediaSqlBuilder: MultimediaSqlBuilder
            get() = MultimediaSqlBuilder()
                .withType()
                .withItemId()
                .withTitle()
                .sortByOrdinary { SortOption.ASC(it) }
    }
}
