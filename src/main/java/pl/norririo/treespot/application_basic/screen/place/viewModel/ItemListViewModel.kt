package pl.norririo.treespot.application_basic.screen.place.viewModel

import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * The items of a list screen or of its recommended cards, as list rows.
 */
class ItemListViewModel : AbstractItemListViewModel<SimpleItem>(ItemRepository(SimpleItemConverter())) {

    /**
     * asRecommended keeps only the recommended items of itemSqlBuilder's query.
     */
    fun loadItems(itemSqlBuilder: ItemSqlBuilder, asRecommended: Boolean = false) {
        super.loadItems(if (asRecommended) itemSqlBuilder.filterByRecommended { FilterOption.EQ(it, 1) } else itemSqlBuilder)
    }
}
