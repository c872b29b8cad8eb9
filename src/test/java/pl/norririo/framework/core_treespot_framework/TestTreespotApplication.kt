package pl.norririo.framework.core_treespot_framework

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_database.configuration.AbstractRouterSettings
import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.configuration.AbstractApplicationSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseFontSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants.*
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import rx_fcm.client.PushSettings

/** An app with the main database as DatabaseSettings has it and one task per kind of data. */
open class TestTreespotApplication : BaseTreespotApplication() {
    override val qrListener = object : QrListener {
        override fun onQrCodeScanned(activity: Activity, content: String) {}
    }
    override val treespotNavigator = object : ProjectNavigator() {
        override fun initCustomViews(context: Context, activityView: View, clear: Boolean) {}
        override fun invoke(context: Context, tag: ActionTag, bundle: Bundle?) {}
    }
    override val appFileSettings = TreespotFileSettings
    override val appSettings: AbstractApplicationSettings = object : AbstractApplicationSettings() {
        override val applicationVersion = "1.0"
        override val fontSettings = object : BaseFontSettings() {}
        override val backgroundTaskServiceClass = Activity::class.java
        override val valuesFormatter = object : ValuesFormatter {}
        override val databaseSettings = object : AbstractDatabaseSettings() {
            override val routerSettings = object : AbstractRouterSettings() {
                override val routerType = RouterType.GPX
                override val selectedTripColor = 0
                override val selectedTripWidth = 1f
                override val segmentColorParamId = 2
            }
            override val databaseManager = TreespotDatabaseManager
            override val multimediaContentEnabled = true
            override val multimediaTranslationEnabled = true
            override val databaseConfigurations =
                listOf(DatabaseConfiguration(databaseUrl = "https://database-host.example/", databaseVersionId = 38))
        }
        override val pushSettings: PushSettings get() = throw UnsupportedOperationException()
        override val offlineMapsBounds = LatLngBounds(LatLng(49.5, 20.6), LatLng(49.6, 20.7))
        override val baseCameraUpdateIngredients = LatLng(49.56, 20.64) to 12f
        override val placeHolderDrawable = android.R.drawable.ic_menu_gallery
        override val introActivityClass = Activity::class.java
        override val menuDefaultDirection = 1
        override val audioMarkerIcon = AudioMarkerIcon.Icon(android.R.drawable.ic_media_play)
    }
    override val currentControlledRouter = object : ControlledRouter {}
    override fun initKoin() = listOf(module {
        single<ServiceTaskProvider> {
            object : BaseTreespotServiceTaskProvider(get()) {
                override fun getServiceTasksForDatabase(database: TreespotDatabase): List<Pair<ServiceTask, Int>> =
                    if (database == TreespotDatabase.NORMAL) listOf(UPDATE_DATABASE_TASK to 60) else emptyList()
                override fun getMapOfflineTasks() = listOf(DOWNLOAD_MAP_TASK to 1)
                override fun getOfflinePhotoTasks() = listOf(DOWNLOAD_PICTURES_TASK to 2)
                override fun getQuestMultimediaTasks() = emptyList<Pair<ServiceTask, Int>>()
                override fun getAudioGuideMultimediaTasks() = listOf(DOWNLOAD_AUDIO_TASK to 1)
                override fun getPanoramasTasks() = listOf(DOWNLOAD_PANORAMA_TASK to 1)
            }
        }
    })
}

/** Runs the main looper until condition holds, for work that ends on other threads; fails after 10 s. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(10)
    }
}
