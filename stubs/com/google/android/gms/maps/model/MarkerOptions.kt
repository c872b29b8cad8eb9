// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.MarkerOptions.
package com.google.android.gms.maps.model

class MarkerOptions {
    /**
     * Unset, it stays 0,0; the SDK throws.
     */
    internal var markerPosition = LatLng(0.0, 0.0)
    internal var markerIcon: BitmapDescriptor? = null

    fun position(position: LatLng): MarkerOptions {
        markerPosition = position
        return this
    }

    fun icon(icon: BitmapDescriptor): MarkerOptions {
        markerIcon = icon
        return this
    }
}
