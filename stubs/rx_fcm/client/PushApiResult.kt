// Stand-in for the in-house push layer rx_fcm.client: the outcome of a push server call.
package rx_fcm.client

enum class PushApiResult {
    SUCCESS,
    ERROR
}
