/*
 * Gives the quest framework this app's start marker drawable by overriding startMarkerRes.
 */
package pl.norririo.treespot.application_quest

import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

object QuestSettings: AbstractQuestSettings() {
    override var startMarkerRes: Int = R.drawable.quest_start_marker
}
