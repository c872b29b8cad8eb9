// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.BitmapDescriptorFactory.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId, null)

    // The SDK declares it in Java, so Kotlin callers may pass a Bitmap?.
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(0, bitmap)
}
