/*
 * Configures the application: it supplies the app-specific settings, navigator, router, QR
 * listener and Koin modules that the Treespot, quest and audioguide base types ask for. It also
 * adds a quest database next to the ones the base class manages. The quest database is wired in
 * three places that must agree. Its configuration is built in initializeDatabaseMangers,
 * QuestDatabaseManager is appended to databaseManagers, and createDatabases creates it after the
 * base databases.
 */
package pl.norririo.treespot.stary_sacz

import android.content.Context
import android.webkit.WebView

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.core.module.Module

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_treespot_framework.configuration.AbstractApplicationSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileSettings
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter
import pl.norririo.framework.treespot_audioguide_framework.settings.AbstractAudioGuideSettings
import pl.norririo.framework.treespot_audioguide_framework.settings.AudioguideApplication
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.framework.treespot_quest_database.interferer.QuestPlayInterferer
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.initializator.QuestApplication
import pl.norririo.framework.treespot_quest_framework.initializator.QuestInitializator
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.library.android_utils_library.isDevelop
import pl.norririo.library.audio_manager_library.AudioGuideDatabaseModule
import pl.norririo.treespot.application_audioguide.AudioGuideModule
import pl.norririo.treespot.application_audioguide.AudioGuideSettings
import pl.norririo.treespot.application_quest.QuestSettings
import pl.norririo.treespot.application_basic.base.CustomQrListener
import pl.norririo.treespot.stary_sacz.service.ServiceModule

class App : BaseTreespotApplication(), BaseQuestApplication, AudioguideApplication {

    /**
     * Built on first access and then reused for the app's lifetime.
     */
    override val qrListener: QrListener by lazy { CustomQrListener() }
    /**
     * Unlike qrListener, this getter returns a new CustomTreespotNavigator on every access.
     */
    override val treespotNavigator: ProjectNavigator
        get() = CustomTreespotNavigator()
    protected override val appFileSettings: FileSettings = TreespotFileSettings
    protected override val appSettings: AbstractApplicationSettings = ApplicationSettings
    override val currentControlledRouter: ControlledRouter = ControlledRouterImpl()
    override val audioGuideSettings: AbstractAudioGuideSettings
        get() = AudioGuideSettings
    override val questSettings: AbstractQuestSettings
        get() = QuestSettings

    /**
     * The drawer uses the residing-menu layout and background with a scale factor of 0.5.
     */
    override fun getCoreInflaterProvider(context: Context): CoreInflater =
            CoreInflater(context).withResidingMenu(
                    layoutRes = R.layout.drawer_content,
                    backgroundRes = R.drawable.drawer_reside_background,
                    scale = 0.5f
            )

    override fun onCreate() {
        super.onCreate()
        // Non-develop builds start Crashlytics and return early. As a result, WebView content
        // debugging is enabled only in develop builds, and those builds do not start Crashlytics.
        if (!isDevelop()) {
            Fabric.with(this, Crashlytics())
            return
        }
        WebView.setWebContentsDebuggingEnabled(true)
    }

    /**
     * Recomputed on every read as the base list plus QuestDatabaseManager.
     */
    override val databaseManagers: List<AbstractDatabaseManager>
        get() = super.databaseManagers + QuestDatabaseManager

    override suspend fun createDatabases() {
        // Base databases are created first; the quest database is then created on the IO
        // dispatcher, and the function suspends until that finishes.
        super.createDatabases()
        withContext(Dispatchers.IO) {
            QuestDatabaseManager.createDatabase()
        }
    }

    override fun initKoin(): List<Module> = listOf(
            AudioGuideDatabaseModule(),
            AudioGuideModule(),
            SettingsModule(),
            ServiceModule()
    )

    override fun initializeDatabaseMangers() {
        super.initializeDatabaseMangers()

        // QuestPlayInterferer is the only interferer registered for the quest database.
        val questDatabaseConfiguration = DatabaseConfiguration(
                databaseVersion = 6,
                databaseName = "quest_treespot.db",
                databaseStructureAssetName = "quest_structure.json",
                databaseConfigurationAssetName = "quest_database.json",
                databaseUrl = "http://content-server.example/",
                interferers = mutableListOf<DatabaseInterferer>(QuestPlayInterferer),
                databasePreferencesName = "quest_database_manager_preferences"
        )

        // Runs after super, so the base database managers are set up before the quest framework is
        // initialized with this application and the single quest configuration.
        QuestApplication.initialize(
                QuestInitializator(this, listOf(questDatabaseConfiguration))
        )
    }
}
