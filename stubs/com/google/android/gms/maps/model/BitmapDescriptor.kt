// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.BitmapDescriptor: keeps the
// drawable id or the bitmap a marker icon was made from.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val resourceId: Int, val bitmap: Bitmap?)
