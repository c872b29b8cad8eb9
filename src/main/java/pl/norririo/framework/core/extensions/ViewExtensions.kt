package pl.norririo.framework.core.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.TextSwitcher
import android.widget.TextView

/**
 * Gives the switcher its two TextViews when no factory has made them yet.
 */
fun TextSwitcher.assureFactorySetOrSetDefault() {
    if (childCount == 0) setFactory { TextView(context) }
}

/**
 * Runs [action] on every view inside this group, at any depth.
 */
fun ViewGroup.executeOnAllChildViews(action: (View) -> Unit) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        action(child)
        if (child is ViewGroup) child.executeOnAllChildViews(action)
    }
}
