package pl.norririo.framework.treespot_framework

import android.app.Activity
import android.app.Service
import android.content.ContentValues
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.koin.core.module.Module
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_database.configuration.*
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_treespot_framework.configuration.*
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer
import pl.norririo.framework.treespot_framework.formatter.DefaultValuesFormatter
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl

/**
 * An app on the framework with the main database (with its planner) and the router, for this
 * package's tests.
 */
class TreespotTestApplication : BaseTreespotApplication() {
    override val qrListener = object : QrListener {
        override fun onQrCodeScanned(activity: Activity, content: String) {}
    }
    override val treespotNavigator = SampleNavigator()
    override val appFileSettings = TreespotFileSettings
    override val appSettings: AbstractApplicationSettings = Settings
    override val currentControlledRouter = ControlledRouterImpl()
    override fun initKoin() = emptyList<Module>()

    object Settings : AbstractApplicationSettings() {
        override val applicationVersion = "1.0"
        override val fontSettings = object : BaseFontSettings() {}
        override val backgroundTaskServiceClass: Class<*> = Service::class.java
        override val valuesFormatter = DefaultValuesFormatter
        override val databaseSettings = object : AbstractDatabaseSettings() {
            override val routerSettings = object : AbstractRouterSettings() {
                override val routerType = RouterType.GPX
                override val selectedTripColor = 0xff336699.toInt()
                override val selectedTripWidth = 3f
                override val segmentColorParamId = 2
            }
            override val databaseManager = TreespotDatabaseManager
            override val multimediaContentEnabled = true
            override val multimediaTranslationEnabled = true
            override val databaseConfigurations = listOf(DatabaseConfiguration(
                interferers = mutableListOf<DatabaseInterferer>(PlannerInterferer),
                databaseUrl = "https://database-host.example/", databaseVersionId = 38))
        }
        override val pushSettings get() = throw UnsupportedOperationException()
        override val offlineMapsBounds = LatLngBounds(LatLng(49.55, 20.62), LatLng(49.57, 20.65))
        override val minOfflineMapsZoom = 14
        override val maxOfflineMapsZoom = 15
        override val baseCameraUpdateIngredients = LatLng(49.56, 20.64) to 12f
        override val placeHolderDrawable = android.R.drawable.ic_menu_gallery
        override val introActivityClass: Class<*> = Activity::class.java
        override val menuDefaultDirection = 1
        override val audioMarkerIcon = AudioMarkerIcon.Icon(android.R.drawable.ic_media_play)
    }
}

fun insert(table: String, vararg values: Pair<String, Any>) {
    val row = ContentValues().apply { values.forEach { (column, value) -> put(column, value.toString()) } }
    TreespotDatabaseManager.currentDatabase.useDatabase { it.writableDatabase.insertOrThrow(table, null, row) }
}

/**
 * Three places, a trip (4) through two of them, an event (5) at one, in Polish.
 */
fun insertSampleItems() {
    val columns = listOf("id", "type", "category_id", "latitude", "longitude", "address")
    listOf(
        listOf(1, "PLACE", 1, 49.5625, 20.6372, "Rynek") to "Rynek",
        listOf(2, "PLACE", 2, 49.5607, 20.6391, "Plac św. Kingi 1") to "Klasztor",
        listOf(3, "PLACE", 3, 49.5700, 20.6300, "") to "Muzeum",
        listOf(4, "TRIP", 4, 49.5625, 20.6372, "") to "Szlak",
        listOf(5, "ARTICLE", 6, 49.5607, 20.6391, "") to "Jarmark"
    ).forEach { (values, name) ->
        insert("item", *(columns.zip(values) + listOf("city" to "Stary Sącz", "date_start" to "2026-06-20 18:00:00")).toTypedArray())
        insert("item_translation", "item_id" to values[0], "lang" to "pl", "name" to name, "description" to "<p>$name</p>")
        insert("item_category", "item_id" to values[0], "category_id" to values[2])
    }
    insert("item_connection", "item_id" to 4, "connected_item_id" to 2, "sequence" to 1)
    insert("item_connection", "item_id" to 4, "connected_item_id" to 1, "sequence" to 2)
    insert("item_connection", "item_id" to 5, "connected_item_id" to 2, "sequence" to 1)
}

/**
 * Runs the main looper until condition holds; fails after 5 s.
 */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(10)
    }
}
