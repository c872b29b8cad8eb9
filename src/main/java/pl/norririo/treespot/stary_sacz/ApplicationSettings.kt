/*
 * Supplies the app-wide configuration object the framework reads. It points the framework at this
 * app's font, database, push, background service and intro classes. It also fixes the offline map
 * bounds, the initial camera pair, the placeholder and marker drawables and the menu direction.
 */
package pl.norririo.treespot.stary_sacz

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_treespot_framework.configuration.AbstractApplicationSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseFontSettings
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon
import pl.norririo.framework.treespot_framework.formatter.DefaultValuesFormatter
import pl.norririo.treespot.application_basic.screen.intro.IntroActivity
import pl.norririo.treespot.stary_sacz.service.BackgroundTaskService

import rx_fcm.client.PushSettings

object ApplicationSettings : AbstractApplicationSettings() {
    const val BEACON_PARAM_ID = 2

    override val applicationVersion = "1.0.6"

    override val fontSettings: BaseFontSettings = FontSettings
    override val backgroundTaskServiceClass: Class<*> = BackgroundTaskService::class.java
    override val valuesFormatter: ValuesFormatter = DefaultValuesFormatter
    override val databaseSettings: AbstractDatabaseSettings = DatabaseSettings
    /**
     * Lazy, so PushFacade and NotificationCreator are first initialized only when pushSettings is
     * first read. PushFacade's construction reads BaseTreespotApplication.application and the
     * manager's base URL, so both must be ready by then.
     */
    override val pushSettings: PushSettings by lazy { PushSettings.WithPush(PushFacade, NotificationCreator) }
    override val offlineMapsBounds =
        LatLngBounds(LatLng(50.0116, 19.8564), LatLng(50.1046, 20.0828))
    override val baseCameraUpdateIngredients = LatLng(52.540000, 20.071552) to 6.0f
    override val placeHolderDrawable = R.drawable.no_photo
    override val introActivityClass: Class<*> = IntroActivity::class.java
    override val menuDefaultDirection = 1
    override val audioMarkerIcon: AudioMarkerIcon = AudioMarkerIcon.Icon(R.drawable.marker_audio_icon)
}
