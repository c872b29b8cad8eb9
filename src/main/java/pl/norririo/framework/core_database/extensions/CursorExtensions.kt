package pl.norririo.framework.core_database.extensions

import android.database.Cursor
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The databases' date form, e.g. "2019-07-01 00:00:00".
 */
private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

/**
 * The column's text, "" for NULL.
 */
fun Cursor.getNullableString(index: Int): String = getString(index) ?: ""

/**
 * Any number but 0 is true.
 */
fun Cursor.getBoolean(index: Int): Boolean = getInt(index) != 0

/**
 * The column's date, null for NULL or text in another form.
 */
fun Cursor.getDate(index: Int): Date? = getString(index)?.let {
    try {
        SimpleDateFormat(DATE_FORMAT, Locale.US).parse(it)
    } catch (e: ParseException) {
        null
    }
}
