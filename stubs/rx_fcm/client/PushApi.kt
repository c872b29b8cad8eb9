// Stand-in for the in-house push layer rx_fcm.client: the push endpoints of the app's server.
package rx_fcm.client

import io.reactivex.Completable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PushApi {
    @FormUrlEncoded
    @POST("push/register")
    fun register(@Field("token") token: String, @Field("language") language: String): Completable

    @FormUrlEncoded
    @POST("push/subscribe")
    fun subscribe(@Field("token") token: String, @Field("event") event: String): Completable
}
