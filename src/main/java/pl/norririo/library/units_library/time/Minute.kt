package pl.norririo.library.units_library.time

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Minute(val value: Long) : Parcelable
