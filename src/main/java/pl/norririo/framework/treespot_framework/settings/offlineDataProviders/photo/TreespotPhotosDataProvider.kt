/*
 * Supplies the item photo addresses for the cached picture counts. It queries the multimedia
 * records with their type, keeps the photos, and maps each id to UrlProvider's item picture URL at
 * the default photo size.
 */
package pl.norririo.framework.treespot_framework.settings.offlineDataProviders.photo

import android.content.Context

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository

/**
 * The items' photos, in the settings' default size.
 */
class TreespotPhotosDataProvider(context: Context) : CachedPicturesDataProvider(context, "item photo") {

    /**
     * The query reads the database while blocking, and each URL carries the photo size that is set
     * when this runs.
     */
    override fun loadUrls(): List<String> =
        MultimediaRepository().simpleGetAndConvertItems(MultimediaSqlBuilder().withType().buildSql())
            .filter { it.isPhoto }
            .map { UrlProvider.getItemPictureUrl(it.id, BaseTreespotApplication.settings.defaultPhotoSize) }
}
