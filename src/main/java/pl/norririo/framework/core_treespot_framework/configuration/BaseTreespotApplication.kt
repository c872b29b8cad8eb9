package pl.norririo.framework.core_treespot_framework.configuration

import android.app.Application
import android.content.Context

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng

import kotlinx.coroutines.withContext

import library.admistad.pl.map_library.CameraUpdate.CameraUpdateCreator
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.databaseManager.DatabaseUpdateTime
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.file.FileSettings
import pl.norririo.framework.core_treespot_framework.imageManager.ImageManager
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.splash.SplashViewModel
import pl.norririo.framework.core_treespot_framework.update.networking.UpdateTimeNetworking
import pl.norririo.framework.core_treespot_framework.util.ApplicationLogger

/**
 * The application of an app built on the framework: on creation it puts the saved language into
 * effect, sets up the main database's manager and starts Koin with the framework's module and the
 * app's (initKoin). The companion gives the running application's settings and services to code
 * that has no context.
 */
abstract class BaseTreespotApplication : Application() {

    abstract val qrListener: QrListener

    abstract val treespotNavigator: ProjectNavigator

    protected abstract val appFileSettings: FileSettings

    protected abstract val appSettings: AbstractApplicationSettings

    abstract val currentControlledRouter: ControlledRouter

    /**
     * The app's Koin modules, loaded after the framework's.
     */
    abstract fun initKoin(): List<Module>

    /**
     * The inflater of the app's screens.
     */
    open fun getCoreInflaterProvider(context: Context): CoreInflater = CoreInflater(context)

    private lateinit var koinModules: List<Module>

    override fun onCreate() {
        super.onCreate()
        application = this
        LanguageManager(this)
        initializeDatabaseMangers()
        koinModules = listOf(treespotModule) + initKoin()
        startKoin {
            androidContext(this@BaseTreespotApplication)
            modules(koinModules)
        }
    }

    /**
     * Koin keeps a module marked loaded until it is unloaded, so they are unloaded for the next
     * start in this process.
     */
    override fun onTerminate() {
        unloadKoinModules(koinModules)
        stopKoin()
        super.onTerminate()
    }

    open fun initializeDatabaseMangers() {
        val databaseSettings = appSettings.databaseSettings
        DatabaseApplication.settings = databaseSettings
        databaseSettings.databaseManager.initialize(
            DatabaseManagerInitializator(this, databaseSettings.databaseConfigurations)
        )
    }

    /**
     * The managers of the app's databases, whose servers' times tell whether the app's data is
     * current: the main one, and any the app adds.
     */
    open val databaseManagers: List<AbstractDatabaseManager>
        get() = listOf(manager)

    /**
     * Makes the main database from the assets if it does not exist yet.
     */
    open suspend fun createDatabases() {
        withContext(DispatcherProvider.IO) {
            manager.createDatabase()
        }
    }

    companion object {

        lateinit var application: BaseTreespotApplication

        val settings: AbstractApplicationSettings
            get() = application.appSettings

        val fileSettings: FileSettings
            get() = application.appFileSettings

        /**
         * The main database's manager.
         */
        val manager: AbstractDatabaseManager
            get() = settings.databaseSettings.databaseManager

        val imageManager: ImageManager
            get() = ImageManager(application)

        val logger = ApplicationLogger

        val projectNavigator: ProjectNavigator
            get() = application.treespotNavigator

        val latLngToZoom: Pair<LatLng, Float>
            get() = settings.baseCameraUpdateIngredients

        /**
         * Camera updates that fall back on latLngToZoom.
         */
        val cameraUpdateCreator: CameraUpdateCreator
            get() = CameraUpdateCreator(
                SafeCameraUpdate.createFromSafe(CameraUpdateFactory.newLatLngZoom(latLngToZoom.first, latLngToZoom.second))
            )

        /**
         * Whether the maps can be shown on this device.
         */
        fun isGoogleApiAvailable(): Boolean = MapsInitializer.initialize(application) == ConnectionResult.SUCCESS

        fun getString(@StringRes stringRes: Int): String = application.getString(stringRes)

        fun getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(application, colorRes)

        private val treespotModule = module {
            single { SynchronizationPreferences(androidContext()) }
            single { UpdateTimeNetworking(application.databaseManagers) }
            single { DatabaseUpdateTime(application.databaseManagers) }
            viewModel { SplashViewModel(get(), get(), get()) }
        }
    }
}
