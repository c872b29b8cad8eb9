// Stand-in for the in-house map library library.admistad.pl.map_library: puts items on a map as
// clustered markers with their info windows and wires the taps.
package library.admistad.pl.map_library.Poi

import android.content.Context
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.ClusterItem
import library.admistad.pl.map_library.Clustering.ClusterManager
import library.admistad.pl.map_library.Clustering.IconGenerator
import library.admistad.pl.map_library.MapView.SafeMapView

/**
 * minClusterSize: the fewest close items shown as one cluster marker. textSize: the size in pixels
 * of the count on cluster icons. clickListener: called on a tap on an item's marker; true lets the
 * map open the item's info window. infoWindowClickListener: called on a tap on an item's info window.
 */
class PoiCreator<T : ClusterItem>(
    mapView: SafeMapView,
    context: Context,
    private val infoAdapter: AbstractClusterInfoAdapter<T>,
    minClusterSize: Int = DEFAULT_MIN_CLUSTER_SIZE,
    textSize: Int = DEFAULT_TEXT_SIZE,
    private val infoWindowClickListener: (T, Marker) -> Unit = { _, _ -> },
    private val clickListener: (T) -> Boolean = { true },
    isClusteringEnabled: () -> Boolean = { true },
    iconGenerator: IconGenerator<T>
) {
    private var clusterManager: ClusterManager<T>? = null
    private val waitingBlocks = mutableListOf<(ClusterManager<T>) -> Unit>()

    var items: List<T> = emptyList()
        set(value) {
            field = value
            runOnClusterManager { it.setItems(value) }
        }

    init {
        val maxDistance = MAX_CLUSTER_DISTANCE_DP * context.resources.displayMetrics.density
        mapView.runOnMap { map ->
            val manager = ClusterManager(map, iconGenerator, minClusterSize, textSize, maxDistance, isClusteringEnabled)
            map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                override fun getInfoWindow(marker: Marker): View? = infoAdapter.getInfoWindow(marker, manager.itemOf(marker))

                override fun getInfoContents(marker: Marker): View? {
                    infoAdapter.getInfoContents(marker, manager.itemOf(marker))
                    return null
                }
            })
            map.setOnMarkerClickListener { marker -> manager.itemOf(marker)?.let { !clickListener(it) } ?: false }
            map.setOnInfoWindowClickListener { marker -> manager.itemOf(marker)?.let { infoWindowClickListener(it, marker) } }
            map.setOnCameraIdleListener { manager.onCameraIdle() }
            clusterManager = manager
            waitingBlocks.forEach { it(manager) }
            waitingBlocks.clear()
        }
    }

    /**
     * Runs the block now, or once the map is ready.
     */
    fun runOnClusterManager(block: (ClusterManager<T>) -> Unit) {
        val manager = clusterManager
        if (manager != null) block(manager) else waitingBlocks.add(block)
    }

    private companion object {
        const val DEFAULT_MIN_CLUSTER_SIZE = 4
        const val DEFAULT_TEXT_SIZE = 40
        const val MAX_CLUSTER_DISTANCE_DP = 100
    }
}
