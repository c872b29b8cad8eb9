// Stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdate: works out the camera
// position it moves a map to.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val positionOn: (GoogleMap) -> CameraPosition)
