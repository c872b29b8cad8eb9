package pl.norririo.library.sqlbuilder.sqlBuilder

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A query with "?" in place of each value and the values, in the order of the "?", ready for
 * SQLiteDatabase.rawQuery(sql, args). Parcelable, so a screen can pass the query it wants run.
 */
@Parcelize
data class RawSql(val sql: String, val args: List<String>) : Parcelable
