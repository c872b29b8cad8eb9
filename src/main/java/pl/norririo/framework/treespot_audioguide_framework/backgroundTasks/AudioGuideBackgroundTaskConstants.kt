/*
 * Supplies the radii used when building audio guide places.
 */
package pl.norririo.framework.treespot_audioguide_framework.backgroundTasks

internal object AudioGuideBackgroundTaskConstants {

    val placeLocationRadius: Double = 20.0
    val placeBeaconRadius: Double = 1.5

    fun getBeaconLocationRadius(beaconId: String): Double {
        // An empty id gives the wider 20.0; any non-empty id gives 1.5.
        return if(beaconId.isEmpty()) placeLocationRadius else placeBeaconRadius
    }

}
