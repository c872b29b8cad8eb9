package pl.norririo.framework.core_treespot_framework.update.networking

import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel

import retrofit2.HttpException

/**
 * Asks the server of each of databaseManagers' databases when its data last changed.
 */
class UpdateTimeNetworking(private val databaseManagers: List<AbstractDatabaseManager>) {

    /**
     * Each manager's server's time. Throws when a server can't be reached or answers with an error.
     */
    suspend fun fetchUpdateTime(): Map<AbstractDatabaseManager, UpdateTimeModel> = withContext(DispatcherProvider.IO) {
        databaseManagers.associateWith { databaseManager ->
            val retrofit = createDefaultRetrofit(databaseManager.configuration.databaseUrl)
            val response = databaseManager.fetchUpdateTime(retrofit).execute()
            response.body()?.takeIf { response.isSuccessful } ?: throw HttpException(response)
        }
    }
}
