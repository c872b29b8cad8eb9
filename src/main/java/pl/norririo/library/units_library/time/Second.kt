package pl.norririo.library.units_library.time

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import java.util.Locale
import java.util.concurrent.TimeUnit

@Parcelize
data class Second(val value: Long) : Parcelable {

    operator fun minus(other: Second) = Second(value - other.value)

    fun toString(formatter: (Second) -> String): String = formatter(this)

    companion object {
        /**
         * Hours, minutes and seconds, two digits each, e.g. 3725 gives "01:02:05"; hours go on
         * past 99 as they are.
         */
        val colonFormatter: (Second) -> String = { second ->
            val hours = second.value / 3600
            val minutes = second.value % 3600 / 60
            val seconds = second.value % 60
            String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
}

/**
 * The receiver is a count of milliseconds, e.g. System.currentTimeMillis(); the rest of a second
 * is dropped.
 */
fun Long.toSecond(): Second = Second(TimeUnit.MILLISECONDS.toSeconds(this))
