// Stand-in for the in-house map library library.admistad.pl.map_library: keeps one marker per
// cluster on the map; a cluster whose items are unchanged keeps its marker.
package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class ClusterRenderer<T : ClusterItem> internal constructor(
    private val map: GoogleMap,
    private val iconGenerator: IconGenerator<T>,
    private val textSize: Int
) {
    val mMarkers: MutableMap<Cluster<T>, Marker> = LinkedHashMap()

    internal fun render(clusters: List<Cluster<T>>) {
        val previous = LinkedHashMap(mMarkers)
        mMarkers.clear()
        for (cluster in clusters) {
            val kept = previous.keys.firstOrNull { it.items == cluster.items }
            if (kept != null) {
                mMarkers[kept] = previous.remove(kept)!!
            } else {
                mMarkers[cluster] = map.addMarker(MarkerOptions().position(cluster.position).icon(iconOf(cluster)))
            }
        }
        previous.values.forEach { it.remove() }
    }

    private fun iconOf(cluster: Cluster<T>) =
        if (cluster.items.size == 1) iconGenerator.getClusterItemIcon(cluster.items.first())
        else iconGenerator.getClusterIcon(cluster, textSize)
}
