// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Marker: a marker kept in the
// memory of the stand-in GoogleMap.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    val position: LatLng = options.markerPosition

    var icon: BitmapDescriptor? = options.markerIcon
        private set

    val isInfoWindowShown: Boolean
        get() = map.infoWindowMarker == this

    fun setIcon(icon: BitmapDescriptor) {
        this.icon = icon
    }

    /**
     * Builds the window again through the map's info window adapter, as the SDK does.
     */
    fun showInfoWindow() = map.showInfoWindow(this)

    fun hideInfoWindow() {
        if (isInfoWindowShown) map.showInfoWindow(null)
    }

    fun remove() = map.removeMarker(this)
}
