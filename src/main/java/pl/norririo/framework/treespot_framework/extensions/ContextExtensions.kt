package pl.norririo.framework.treespot_framework.extensions

import android.app.Activity
import android.content.Context
import android.os.Bundle

import pl.norririo.framework.core.extensions.startWithBundle

/**
 * Opens activityClass, a detail screen, on the item itemId. Nothing happens without a context.
 */
fun Context?.startWithItemId(itemId: Int, activityClass: Class<*>) {
    startWithBundle(Bundle().putItemId(itemId), activityClass)
}

inline fun <reified T : Activity> Context?.startWithItemId(itemId: Int) {
    startWithItemId(itemId, T::class.java)
}
