// Stand-in for the in-house map library library.admistad.pl.map_library: groups the items whose
// markers would lie closer than a given distance on screen at the current zoom, and clusters again
// when the camera stops at another zoom. A group smaller than minClusterSize shows each item alone.
package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import kotlin.math.hypot

class ClusterManager<T : ClusterItem> internal constructor(
    private val map: GoogleMap,
    iconGenerator: IconGenerator<T>,
    private val minClusterSize: Int,
    textSize: Int,
    private val maxDistance: Float,
    private val isClusteringEnabled: () -> Boolean
) {
    val mRenderer = ClusterRenderer(map, iconGenerator, textSize)

    private var items: List<T> = emptyList()
    private var clusteredZoom: Float? = null

    fun clear() {
        items = emptyList()
        mRenderer.render(emptyList())
    }

    internal fun setItems(items: List<T>) {
        this.items = items
        cluster()
    }

    internal fun onCameraIdle() {
        if (map.cameraPosition.zoom != clusteredZoom) cluster()
    }

    /**
     * The item of a single-item marker; null for a cluster of several items or an unknown marker.
     */
    internal fun itemOf(marker: Marker): T? =
        mRenderer.mMarkers.entries.firstOrNull { it.value == marker }?.key?.items?.singleOrNull()

    private fun cluster() {
        clusteredZoom = map.cameraPosition.zoom
        val projection = map.projection
        val points = items.map { projection.toScreenLocation(LatLng(it.getLatitude(), it.getLongitude())) }
        val left = items.indices.toMutableList()
        val clusters = mutableListOf<Cluster<T>>()
        while (left.isNotEmpty()) {
            val first = left.first()
            val group = left.filter {
                hypot((points[it].x - points[first].x).toDouble(), (points[it].y - points[first].y).toDouble()) <= maxDistance
            }
            left.removeAll(group)
            if (isClusteringEnabled() && group.size >= minClusterSize) {
                clusters.add(Cluster(group.map { items[it] }))
            } else {
                group.forEach { clusters.add(Cluster(listOf(items[it]))) }
            }
        }
        mRenderer.render(clusters)
    }
}
