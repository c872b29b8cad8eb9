/*
 * Writes push subscription results to Logcat under one tag: info level on success, warning level
 * on failure.
 */
package pl.norririo.framework.core_treespot_framework.util

import android.util.Log

/**
 * Logs the app's background events.
 */
object ApplicationLogger {

    private const val TAG = "Treespot"

    fun pushSubscribeSuccessfully(event: String) {
        Log.i(TAG, "Subscribed to push event $event")
    }

    fun pushSubscribeFail(event: String) {
        Log.w(TAG, "Could not subscribe to push event $event")
    }
}
