/*
 * Callbacks a quest's UI implements to hear of the quest start, state changes, help type, the
 * search area, map places with visited games, distance, and progress given as current against
 * total.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager

import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.HelpType
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame

interface QuestListener {

    fun onQuestStarted()
    fun onQuestStateChanged(questState: QuestState)
    fun onHelpTypeChanged(helpType: HelpType)
    /**
     * The defaults let a caller hide the area by passing only show = false.
     */
    fun onAreaChanged(show: Boolean, center: LatLng? = null, radius: Int = 0)
    fun onMapPlacesChanged(quest: Quest, visited: List<QuestGame>, currentGame: QuestGame, displayMarker: Boolean)
    fun onDistanceChanged(distance: Int)
    fun onQuestProgressChanged(current: Int, total: Int)
}
