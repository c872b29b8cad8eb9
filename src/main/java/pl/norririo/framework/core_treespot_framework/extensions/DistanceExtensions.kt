package pl.norririo.framework.core_treespot_framework.extensions

import java.util.Locale

/**
 * A distance in metres as the app shows it: "850 m" below a kilometre, else "1.2 km".
 */
fun Number.toDistanceStringFormat(): String {
    val metres = toDouble()
    return if (metres < 1000) "${Math.round(metres)} m"
    else String.format(Locale.getDefault(), "%.1f km", metres / 1000)
}
