package pl.norririo.framework.core_treespot_framework.update.networking

import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel

import retrofit2.HttpException

/**
 * Asks the server of databaseManager's database when its data last changed.
 */
class UpdateTimeNetworking(private val databaseManager: AbstractDatabaseManager) {

    /**
     * Throws when the server can't be reached or answers with an error.
     */
    suspend fun fetchUpdateTime(): UpdateTimeModel = withContext(DispatcherProvider.IO) {
        val retrofit = createDefaultRetrofit(databaseManager.configuration.databaseUrl)
        val response = databaseManager.fetchUpdateTime(retrofit).execute()
        response.body()?.takeIf { response.isSuccessful } ?: throw HttpException(response)
    }
}
