package pl.norririo.framework.core_treespot_framework.extensions

import pl.norririo.library.units_library.time.Minute

/**
 * A duration as the app shows it: "45 min", "1 h 20 min", "2 h".
 */
fun Minute.toDurationStringFormat(): String {
    val hours = value / 60
    val minutes = value % 60
    return when {
        hours == 0L -> "$minutes min"
        minutes == 0L -> "$hours h"
        else -> "$hours h $minutes min"
    }
}
