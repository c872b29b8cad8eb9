package pl.norririo.treespot.stary_sacz

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.notification.TreespotPushDataReceiver

import rx_fcm.client.FcmPushFacade

/**
 * Arguments are evaluated once, on first access, so later locale changes never reach this
 * instance.
 */
object PushFacade :
    FcmPushFacade(BaseTreespotApplication.application, retrofit, TreespotPushDataReceiver(), NotificationCreator, getLocale())
