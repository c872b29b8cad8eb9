package pl.norririo.library.view_utils_library

import android.widget.TextView

/**
 * Lets callers name the argument (`color =`), which the platform's Java member does not allow.
 * (In a file of its own: on the JVM it has the same signature as the textColor setter.)
 */
fun TextView.setTextColor(color: Int) {
    textColor = color
}
