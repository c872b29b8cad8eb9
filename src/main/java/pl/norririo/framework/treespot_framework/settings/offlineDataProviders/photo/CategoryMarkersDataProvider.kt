/*
 * Supplies the category marker addresses for the cached picture counts, reusing the category ids
 * of CategoryIconsDataProvider.
 */
package pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo

import android.content.Context

import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.treespot_database.TreespotDatabaseManager

/**
 * The map markers of every category: its icon in the small size.
 */
class CategoryMarkersDataProvider(context: Context) : CachedPicturesDataProvider(context, "category marker") {

    override fun loadUrls(): List<String> = CategoryIconsDataProvider.loadCategoryIds().map { markerUrl(it) }

    companion object {
        /**
         * Built from the database base URL, not through UrlProvider. For example, category 7 gives
         * <baseUrl>media/picture/category/7?size= followed by the small size's value.
         */
        fun markerUrl(categoryId: Int): String =
            "${TreespotDatabaseManager.baseUrl}media/picture/category/$categoryId?size=${ImageSize.SMALL.value}"
    }
}
