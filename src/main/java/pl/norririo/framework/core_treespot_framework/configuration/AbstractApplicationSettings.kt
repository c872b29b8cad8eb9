package pl.norririo.framework.core_treespot_framework.configuration

import androidx.annotation.DrawableRes

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon

import rx_fcm.client.PushSettings

/**
 * What an app built on the framework sets about itself.
 */
abstract class AbstractApplicationSettings {

    abstract val applicationVersion: String

    abstract val fontSettings: BaseFontSettings

    /**
     * The app's NotificationExecuteBackgroundTaskService.
     */
    abstract val backgroundTaskServiceClass: Class<*>

    abstract val valuesFormatter: ValuesFormatter

    abstract val databaseSettings: AbstractDatabaseSettings

    abstract val pushSettings: PushSettings

    /**
     * The area whose map tiles are kept offline, between the zoom levels below.
     */
    abstract val offlineMapsBounds: LatLngBounds

    open val minOfflineMapsZoom: Int = 12

    open val maxOfflineMapsZoom: Int = 16

    /**
     * Where the maps open, and at what zoom, when there is nothing else to show.
     */
    abstract val baseCameraUpdateIngredients: Pair<LatLng, Float>

    @get:DrawableRes
    abstract val placeHolderDrawable: Int

    /**
     * Shown where a picture can't be loaded.
     */
    @get:DrawableRes
    open val errorDrawable: Int
        get() = placeHolderDrawable

    open val defaultPhotoSize: ImageSize = ImageSize.MEDIUM

    abstract val introActivityClass: Class<*>

    abstract val menuDefaultDirection: Int

    abstract val audioMarkerIcon: AudioMarkerIcon
}
