// Stand-in for the Google Maps SDK's com.google.android.gms.maps.MapsInitializer. The stand-in map
// needs no Play services, so the maps are always ready.
package com.google.android.gms.maps

import android.content.Context
import com.google.android.gms.common.ConnectionResult

object MapsInitializer {
    @JvmStatic
    fun initialize(context: Context): Int = ConnectionResult.SUCCESS
}
