package pl.norririo.framework.treespot_database

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.updater.models.UpdateModel
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel
import pl.norririo.framework.treespot_database.network.TreespotUpdateApi
import retrofit2.Call
import retrofit2.Retrofit

/**
 * The main database (places, categories, events, articles, trips, their multimedia and params),
 * kept in step with the server's lastModifiedDatabaseTime.
 */
object TreespotDatabaseManager : AbstractDatabaseManager() {

    override fun fetchUpdateTime(retrofit: Retrofit): Call<UpdateTimeModel> {
        return retrofit.create(TreespotUpdateApi::class.java).fetchLastUpdateTime()
    }

    override fun fetchData(retrofit: Retrofit): Call<List<UpdateModel>> {
        return retrofit.create(TreespotUpdateApi::class.java).fetchDatabaseData(configuration.databaseVersionId)
    }

    override fun notifyDatabaseUpdated() {

    }

    /**
     * A missing server time counts as 0, as in QuestDatabaseManager.
     */
    override fun compareTime(timeModel: UpdateTimeModel): Boolean {
        return (timeModel.lastModifiedDatabaseTime ?: 0L) != memory.lastModifiedDatabaseTime
    }

    override fun saveUpdateTime(timeModel: UpdateTimeModel) {
        memory.lastModifiedDatabaseTime = timeModel.lastModifiedDatabaseTime ?: 0
    }
}
