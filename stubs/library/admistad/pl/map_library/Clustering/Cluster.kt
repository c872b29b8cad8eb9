// Stand-in for the in-house map library library.admistad.pl.map_library: items shown under one
// marker, placed at their mean position.
package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.model.LatLng

class Cluster<T : ClusterItem> internal constructor(val items: List<T>) {
    val position = LatLng(items.map { it.getLatitude() }.average(), items.map { it.getLongitude() }.average())
}
