// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.LatLngBounds.
package com.google.android.gms.maps.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class LatLngBounds(val southwest: LatLng, val northeast: LatLng) : Parcelable {

    init {
        require(southwest.latitude <= northeast.latitude) { "southern latitude exceeds northern latitude" }
    }

    class Builder {
        private val points = mutableListOf<LatLng>()

        /**
         * Takes what Kotlin sees of the SDK's Java parameter; a null point fails as it does there.
         */
        fun include(point: LatLng?): Builder {
            points.add(point!!)
            return this
        }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }

    companion object {
        fun builder() = Builder()
    }
}
