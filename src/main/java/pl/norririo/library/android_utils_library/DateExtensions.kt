package pl.norririo.library.android_utils_library

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The database's date form, e.g. "2019-07-01 00:00:00": its strings compare in date order.
 */
private const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

fun Date.toDefaultString(): String = SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US).format(this)
