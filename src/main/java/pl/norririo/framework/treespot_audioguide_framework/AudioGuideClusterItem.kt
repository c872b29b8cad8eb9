package pl.norririo.framework.treespot_audioguide_framework

import library.admistad.pl.map_library.Clustering.ClusterItem

/**
 * A marker on the audioguide map, standing for the item itemId.
 */
interface AudioGuideClusterItem : ClusterItem {
    val itemId: Int
}
