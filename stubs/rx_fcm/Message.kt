// Stand-in for the push client's rx_fcm.Message: a delivered push message, its sender and its data.
package rx_fcm

class Message(private val from: String, private val payload: Map<String, String>) {
    fun from() = from

    fun payload() = payload
}
