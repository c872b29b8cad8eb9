/*
 * Supplies the map pin for each quest game marker. Visited and unvisited games get different
 * drawables, taken from the quest settings when given and from this framework's own drawables
 * otherwise.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map

import android.content.Context
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import library.admistad.pl.map_library.Clustering.DefaultIconGenerator
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

/**
 * Generator of markers icons
 */
class QuestMapIconGenerator(val context : Context, val settings: AbstractQuestSettings?, val textColor : Int, val textSize : Int) : DefaultIconGenerator<QuestGameMarker>(
    context) {

    override fun getClusterItemIcon(clusterItem: QuestGameMarker): BitmapDescriptor {
        // With no settings object, the built-in drawable for the marker's visited state is used.
        val pin : Int = if(clusterItem.visited)
            settings?.questGameVisitedMarker ?: R.drawable.quest_game_visited_marker
        else
            settings?.questGameMarker ?: R.drawable.quest_game_marker

        return BitmapDescriptorFactory.fromResource(pin)
    }
}
