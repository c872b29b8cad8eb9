// Stand-in for the in-house map library library.admistad.pl.map_library: the marker icons of items
// and of clusters.
package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.model.BitmapDescriptor

interface IconGenerator<T : ClusterItem> {
    fun getClusterItemIcon(clusterItem: T): BitmapDescriptor

    /**
     * textSize: the size in pixels of the item count written on the icon.
     */
    fun getClusterIcon(cluster: Cluster<T>, textSize: Int): BitmapDescriptor
}
