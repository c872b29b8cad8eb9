// Stand-in for the in-house push layer rx_fcm.client: how the app takes push messages.
package rx_fcm.client

sealed class PushSettings {
    class WithPush(val pushFacade: FcmPushFacade, val notificationCreator: AbstractNotificationCreator) : PushSettings()
}
