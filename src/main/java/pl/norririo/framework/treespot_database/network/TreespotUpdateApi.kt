package pl.norririo.framework.treespot_database.network

import pl.norririo.framework.core_database.updater.models.UpdateModel
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The main database's server, at the configuration's databaseUrl.
 */
interface TreespotUpdateApi {

    /**
     * Its lastModifiedDatabaseTime is the main database's.
     */
    @GET("update/modifiedAt")
    fun fetchLastUpdateTime(): Call<UpdateTimeModel>

    /**
     * Every table of the server's database databaseVersionId.
     */
    @GET("database/{databaseVersionId}/update")
    fun fetchDatabaseData(@Path("databaseVersionId") databaseVersionId: Int): Call<List<UpdateModel>>
}
