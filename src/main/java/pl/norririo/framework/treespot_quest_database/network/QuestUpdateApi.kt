/*
 * Declares the two Retrofit GET endpoints that QuestDatabaseManager calls, resolved against the
 * base URL of the Retrofit instance it is given.
 */
package pl.norririo.framework.treespot_quest_database.network

import pl.norririo.framework.core_database.updater.models.UpdateModel
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel
import retrofit2.Call
import retrofit2.http.GET

interface QuestUpdateApi {

    @GET("update/modifiedAt")
    fun fetchLastUpdateTime(): Call<UpdateTimeModel>


    @GET("quest/update")
    fun fetchQuestData(): Call<List<UpdateModel>>

}
