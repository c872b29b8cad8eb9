/*
 * Wraps a QuestGame as a cluster item for the map library, using the game's name as title and
 * snippet and its coordinates as position. The visited flag picks the pin in
 * QuestMapIconGenerator.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map

import library.admistad.pl.map_library.Clustering.ClusterItem
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame

data class QuestGameMarker(var questGame: QuestGame, var visited : Boolean) : ClusterItem {

    override fun getTitle(): String? {
        return questGame.name
    }

    override fun getSnippet(): String? {
       return questGame.name
    }

    override fun getLongitude(): Double {
        return questGame.getLongitude()
    }

    override fun getLatitude(): Double {
        return questGame.getLatitude()
    }
}
