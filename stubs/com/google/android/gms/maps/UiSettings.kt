// Stand-in for the Google Maps SDK's com.google.android.gms.maps.UiSettings.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isMapToolbarEnabled = true
}
