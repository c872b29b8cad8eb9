// Stand-in for the in-house map library library.admistad.pl.map_library: an item placed on the map
// by PoiCreator.
package library.admistad.pl.map_library.Clustering

interface ClusterItem {
    fun getTitle(): String?
    fun getSnippet(): String?
    fun getLatitude(): Double
    fun getLongitude(): Double
}
