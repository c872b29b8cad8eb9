// Stand-in for the in-house map library library.admistad.pl.map_library: the map view whose
// runOnMap runs a block on the map now, or once the map is ready.
package library.admistad.pl.map_library.MapView

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView

class SafeMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MapView(context, attrs) {

    private var map: GoogleMap? = null
    private val waitingBlocks = mutableListOf<(GoogleMap) -> Unit>()

    init {
        getMapAsync { googleMap ->
            map = googleMap
            waitingBlocks.forEach { it(googleMap) }
            waitingBlocks.clear()
        }
    }

    fun runOnMap(block: (GoogleMap) -> Unit) {
        val readyMap = map
        if (readyMap != null) block(readyMap) else waitingBlocks.add(block)
    }
}
