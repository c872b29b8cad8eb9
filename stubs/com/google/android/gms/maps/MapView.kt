// Stand-in for the Google Maps SDK's com.google.android.gms.maps.MapView. The SDK's renderer needs
// Play services; this view draws nothing and hands out a GoogleMap that keeps its content in memory.
package com.google.android.gms.maps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val map = GoogleMap(this)

    /**
     * The map is handed out on the main thread's next turn, as the SDK does.
     */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) map.onLaidOut()
    }
}
