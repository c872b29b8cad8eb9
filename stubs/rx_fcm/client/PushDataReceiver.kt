// Stand-in for the in-house push layer rx_fcm.client: the app's handler of the data of each
// delivered message.
package rx_fcm.client

import rx_fcm.Message

interface PushDataReceiver {
    fun onMessage(message: Message)
}
