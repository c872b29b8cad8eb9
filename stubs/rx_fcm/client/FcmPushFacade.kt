// Stand-in for the in-house push layer rx_fcm.client over the push client (Firebase, which needs
// Play services): registers this device's token and subscribes it to events at the app's server
// (PushApi), and hands each delivered message to the data receiver and then to the notification
// creator.
package rx_fcm.client

import android.content.Context
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import rx_fcm.Message
import java.util.Locale
import java.util.UUID

open class FcmPushFacade(
    private val context: Context,
    retrofit: Retrofit,
    private val dataReceiver: PushDataReceiver,
    private val notificationCreator: AbstractNotificationCreator,
    private val locale: Locale
) {
    private val pushApi = retrofit.newBuilder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .build()
        .create(PushApi::class.java)

    private val preferences = context.getSharedPreferences("rx_fcm", Context.MODE_PRIVATE)

    /**
     * Made once and kept, as the push client keeps its device token.
     */
    val token: String
        get() = preferences.getString(TOKEN_KEY, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(TOKEN_KEY, it).apply() }

    /**
     * SUCCESS once the server took the token; a failed call ends in an error.
     */
    fun register(): Single<PushApiResult> =
        pushApi.register(token, locale.language).toSingleDefault(PushApiResult.SUCCESS)

    fun subscribeToEvent(event: String): Single<PushApiResult> =
        pushApi.subscribe(token, event).toSingleDefault(PushApiResult.SUCCESS)

    fun onMessage(message: Message) {
        dataReceiver.onMessage(message)
        notificationCreator.showNotification(context, message)
    }

    private companion object {
        const val TOKEN_KEY = "token"
    }
}
