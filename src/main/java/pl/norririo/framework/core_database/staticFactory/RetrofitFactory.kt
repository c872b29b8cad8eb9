package pl.norririo.framework.core_database.staticFactory

import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A client of the server at baseUrl (which ends with "/"), reading JSON; calls may return Call or
 * RxJava types.
 */
fun createDefaultRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
    .baseUrl(serverUrl(baseUrl))
    .addConverterFactory(GsonConverterFactory.create(Gson()))
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()
