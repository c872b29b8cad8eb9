package pl.norririo.framework.core_treespot_framework.notification

import android.util.Log

import rx_fcm.Message
import rx_fcm.client.PushDataReceiver

/**
 * Takes the data of the app's push messages; the message's notification is shown by the
 * notification creator.
 */
class TreespotPushDataReceiver : PushDataReceiver {

    override fun onMessage(message: Message) {
        Log.i(TAG, "Push message from ${message.from()}: ${message.payload().keys}")
    }

    private companion object {
        const val TAG = "TreespotPush"
    }
}
