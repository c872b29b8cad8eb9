/*
 * Adapts a place to AudioGuideClusterItem, giving its name as both title and snippet and reporting
 * its coordinates with missing values filled in.
 */
package pl.norririo.treespot.application_audioguide.map

import pl.norririo.framework.treespot_audioguide_framework.AudioGuideClusterItem

data class AudioMarker(override val itemId: Int,
                       var placeName: String,
                       var placeLongitude: Double?,
                       var placeLatitude: Double?,
                       var index: Int,
                       var visited: Boolean,
                       var closest: Boolean) : AudioGuideClusterItem {

    override fun getSnippet(): String? = placeName

    /**
     * A null coordinate is reported as 0.0 rather than failing, which puts the marker on that zero
     * line.
     */
    override fun getLongitude(): Double = placeLongitude ?: 0.0

    override fun getLatitude(): Double = placeLatitude ?: 0.0

    override fun getTitle(): String? = placeName
}
