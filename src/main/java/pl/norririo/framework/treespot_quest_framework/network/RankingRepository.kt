/*
 * Wraps RankingApi for the quest module. The init block builds a Retrofit instance on the
 * application's base URL and creates the API from it. Each public method turns plain string values
 * into multipart parts through prepareRequestMap. It returns a Single that subscribes on the IO
 * scheduler, so the network call never runs on the subscribing thread.
 */
package pl.norririo.framework.treespot_quest_framework.network

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.entities.ranking.Ranking
import pl.norririo.framework.treespot_quest_framework.entities.user.RegisterUser
import pl.norririo.framework.treespot_quest_framework.entities.user.UserRank
import retrofit2.Retrofit

class RankingRepository {

    val api: RankingApi
    val retrofit: Retrofit

    init {
        retrofit = createDefaultRetrofit(BaseTreespotApplication.manager.baseUrl)
        api = retrofit.create(RankingApi::class.java)
    }


    fun loadItemsListFromApi(): Single<List<Ranking>> {
        return api.getRanking()
            .subscribeOn(Schedulers.io())
            .map { model ->
                when {
                    // Any status other than "OK" fails the Single with an IllegalStateException
                    // carrying the status text, or "null" when the status is missing. Only "OK"
                    // emits the ranking list.
                    model.status != "OK" -> throw IllegalStateException(model.status.toString())
                    else -> model.ranking
                }
            }
    }

    fun registerUser(registerUser : RegisterUser) : Single<SubmitResponse> {
        // Registration sends four parts: login, password, confirmPassword and email.
        val send = prepareRegisterList(registerUser)
        val map = prepareRequestMap(send);
        return api.register(map).subscribeOn(Schedulers.io())
    }

    fun loadUserRank(token: String) : Single<UserRank> {
        val map = prepareRequestMap(listOf("token" to token));
        return api.userRank(map).subscribeOn(Schedulers.io())
    }

    fun saveGame(token: String, data: String) : Single<SubmitResponse> {
        val map = prepareRequestMap(listOf("token" to token, "data" to data));
        return api.saveGame(map).subscribeOn(Schedulers.io())
    }

    private fun prepareRegisterList(user : RegisterUser) : List<Pair<String, String>> {
        val list = ArrayList<Pair<String, String>>()
        list.add("login" to user.login)
        list.add("password" to user.password)
        list.add("confirmPassword" to user.confirmPassword)
        list.add("email" to user.email)
        return list
    }


    /**
     * Each value becomes a multipart/form-data body. A repeated name keeps only its last value
     * because the HashMap overwrites it, and part order follows the HashMap rather than the input
     * list.
     */
    private fun prepareRequestMap(sendValues: List<Pair<String, String>>): Map<String, RequestBody> {
        val map = HashMap<String, RequestBody>()
        for ((first, second) in sendValues) {
            map[first] = RequestBody.create(MediaType.parse("multipart/form-data"), second)
        }
        return map
    }
}
