// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.LatLng (the SDK needs Play
// services, which this host lacks).
package com.google.android.gms.maps.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LatLng(val latitude: Double, val longitude: Double) : Parcelable
