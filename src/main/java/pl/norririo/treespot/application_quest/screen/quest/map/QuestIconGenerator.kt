/*
 * A map clustering icon generator that gives every quest marker the same drawable resource.
 */
package pl.norririo.treespot.application_quest.screen.quest.map

import android.content.Context
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import library.admistad.pl.map_library.Clustering.DefaultIconGenerator
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.treespot.application_quest.R

class QuestIconGenerator(val context: Context) : DefaultIconGenerator<Quest>(context) {
    /**
     * The quest is never inspected, so each item gets the identical marker image.
     */
    override fun getClusterItemIcon(clusterItem: Quest): BitmapDescriptor {
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)
    }
}
