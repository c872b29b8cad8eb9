/*
 * Supplies the category icon addresses for the cached picture counts. It reads every category from
 * the database through the ExpandableItemCategoryConverter repository and maps each id to
 * UrlProvider's icon URL.
 */
package pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo

import android.content.Context

import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_framework.converters.ExpandableItemCategoryConverter

/**
 * The icons of every category, as ImageManager.loadCategoryIcon shows them.
 */
class CategoryIconsDataProvider(context: Context) : CachedPicturesDataProvider(context, "category icon") {

    override fun loadUrls(): List<String> = loadCategoryIds().map { UrlProvider.getCategoryIconUrl(it) }

    /**
     * CategoryMarkersDataProvider builds its marker URLs from these same ids, so both providers
     * count one picture per category.
     */
    companion object {

        /**
         * Blocking.
         */
        fun loadCategoryIds(): List<Int> =
            Repository(ExpandableItemCategoryConverter(), TreespotDatabaseManager)
                .simpleGetAndConvertItems(CategorySqlBuilder().buildSql())
                .map { it.id }
    }
}
