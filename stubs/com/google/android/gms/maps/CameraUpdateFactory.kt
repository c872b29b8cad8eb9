// Stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    /**
     * Fits the bounds into the map less the padding (pixels) on each side; like the SDK's, it
     * fails on a map that has no size yet.
     */
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { it.positionFitting(bounds, padding) }
}
