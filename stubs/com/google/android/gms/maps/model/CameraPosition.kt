// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.CameraPosition.
package com.google.android.gms.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float)
