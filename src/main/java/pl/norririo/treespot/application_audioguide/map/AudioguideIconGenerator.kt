/*
 * Picks a drawable for each AudioMarker from its state and turns it into a bitmap icon through
 * MarkerUtils.
 */
package pl.norririo.treespot.application_audioguide.map

import android.content.Context

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import library.admistad.pl.map_library.Clustering.DefaultIconGenerator

import pl.norririo.framework.treespot_audioguide_framework.map.marker.MarkerUtils
import pl.norririo.treespot.application_audioguide.R

class AudioguideIconGenerator(private val context: Context) : DefaultIconGenerator<AudioMarker>(context) {
    override fun getClusterItemIcon(clusterItem: AudioMarker): BitmapDescriptor =
            BitmapDescriptorFactory.fromBitmap(MarkerUtils.createMarkerOption(context, getRes(clusterItem)))

    /**
     * Visited is checked first, so a marker that is both visited and closest gets the visited
     * drawable, and one with neither flag gets the normal drawable.
     */
    private fun getRes(clusterItem: AudioMarker) = if (clusterItem.visited) R.drawable.audio_marker_visited
                                    else if(clusterItem.closest) R.drawable.audio_marker_closest
                                    else R.drawable.audio_marker_normal

}
