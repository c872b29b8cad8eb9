/*
 * A detail view model for article items, backed by an ItemRepository with an ItemConverter.
 */
package pl.norririo.treespot.application_basic.screen.article

import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.sorter.SortOption

class ArticleDetailViewModel : AbstractItemDetailViewModel<Item>(ItemRepository(ItemConverter())) {
	/**
	 * The multimedia query filters by type and by item id, and sorts ascending by ordinary.
	 */
	override val multimediaSqlBuilder = MultimediaSqlBuilder()
			.withType()
			.withItemId()
			.sortByOrdinary { SortOption.ASC(it) }
}
