package pl.norririo.framework.core_database.databaseManager

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_database.main.TreespotDatabaseHelper
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_database.staticFactory.serverUrl
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.core_database.updater.models.UpdateModel
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * One database and its server: makes the database from the assets, and brings it up to date
 * when the server's data is newer than what it holds.
 */
abstract class AbstractDatabaseManager {

    lateinit var configuration: DatabaseConfiguration
        private set

    lateinit var memory: DatabaseMemory
        private set

    lateinit var currentDatabase: TreespotDatabaseHelper
        private set

    /**
     * The address of the database's server as the app reaches it (see serverUrl).
     */
    val baseUrl: String
        get() = serverUrl(configuration.databaseUrl)

    abstract fun fetchUpdateTime(retrofit: Retrofit): Call<UpdateTimeModel>

    abstract fun fetchData(retrofit: Retrofit): Call<List<UpdateModel>>

    abstract fun notifyDatabaseUpdated()

    /**
     * Whether the server's time differs from the one recorded in memory.
     */
    abstract fun compareTime(timeModel: UpdateTimeModel): Boolean

    /**
     * Records the server's time in memory.
     */
    abstract fun saveUpdateTime(timeModel: UpdateTimeModel)

    fun initialize(initializator: DatabaseManagerInitializator) {
        DatabaseApplication.application = initializator.app
        DatabaseInterferer.Memory.context = initializator.app
        configuration = initializator.configurations.first()
        memory = DatabaseMemory(initializator.app, configuration.databasePreferencesName)
        // A database made anew holds no server data, whatever memory recorded before.
        currentDatabase = TreespotDatabaseHelper(initializator.app, configuration) { memory.clear() }
    }

    /**
     * Makes the database from the assets if it does not exist yet.
     */
    fun createDatabase() {
        currentDatabase.useDatabase { it.writableDatabase }
    }

    /**
     * Asks the server for its update time; when it differs from the recorded one, replaces the
     * tables the server sends, then records the time and notifies. Blocks until done.
     */
    fun updateDatabase(): DatabaseFetchResult = try {
        val retrofit = createDefaultRetrofit(configuration.databaseUrl)
        val time = fetchUpdateTime(retrofit).executeForBody()
        if (compareTime(time)) {
            val data = fetchData(retrofit).executeForBody()
            currentDatabase.useDatabase { DatabaseCreator(it.writableDatabase).saveData(data) }
            saveUpdateTime(time)
            notifyDatabaseUpdated()
            DatabaseFetchResult.DataFetchSuccess
        } else {
            DatabaseFetchResult.UpToDate
        }
    } catch (e: Exception) {
        DatabaseFetchResult.Failure(e)
    }

    private fun <T> Call<T>.executeForBody(): T {
        val response = execute()
        return response.body()?.takeIf { response.isSuccessful } ?: throw HttpException(response)
    }
}
