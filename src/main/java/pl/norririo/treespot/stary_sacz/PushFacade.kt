/*
 * Builds the FCM push facade once from the application, a Retrofit client, a data receiver,
 * NotificationCreator and a locale. The arguments are evaluated when the object is first
 * initialized, so it gets the locale current at that moment.
 */
package pl.norririo.treespot.stary_sacz

import java.util.Locale

import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.notification.TreespotPushDataReceiver

import retrofit2.Retrofit

import rx_fcm.client.FcmPushFacade

object PushFacade :
    FcmPushFacade(BaseTreespotApplication.application, retrofit, TreespotPushDataReceiver(), NotificationCreator, getLocale())

/**
 * Falls back to Polish when LanguageManager has no current locale.
 */
fun getLocale(): Locale = LanguageManager.currentLocale ?: Locale("pl")
/**
 * Each read creates a new Retrofit for the manager's base URL at that moment.
 */
val retrofit: Retrofit
    get() = createDefaultRetrofit(baseUrl = BaseTreespotApplication.manager.baseUrl)
