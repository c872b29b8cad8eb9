/*
 * Retrofit declaration of the quest ranking endpoints, with paths relative to the base URL that
 * the repository configures. Fetching the ranking is a plain GET. Register, userRank and save are
 * multipart POSTs whose parts come from a map of part name to RequestBody. Each call returns an
 * RxJava Single that emits the parsed response.
 */
package pl.norririo.framework.treespot_quest_framework.network

import io.reactivex.Single
import okhttp3.RequestBody
import pl.norririo.framework.treespot_quest_framework.entities.ranking.RankingModel
import pl.norririo.framework.treespot_quest_framework.entities.user.UserRank
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface RankingApi {

    @GET("quest/api/ranking")
    fun getRanking() : Single<RankingModel>

    @Multipart
    @POST("quest/api/register")
    fun register(@PartMap map: Map<String, @JvmSuppressWildcards  RequestBody>) : Single<SubmitResponse>

    @Multipart
    @POST("quest/api/userRank")
    fun userRank(@PartMap map: Map<String, @JvmSuppressWildcards  RequestBody>) : Single<UserRank>

    @Multipart
    @POST("quest/api/save")
    fun saveGame(@PartMap map: Map<String, @JvmSuppressWildcards  RequestBody>) : Single<SubmitResponse>



}
