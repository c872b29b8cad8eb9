/*
 * Works out the user's current quest level from how many of their quests are finished.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.levels

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.QuestStateInfo
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay

object LevelUtils {

    /**
     * Each FINISHED state adds one point. The result is the last level, in list order, whose
     * minValue the points reach. If none is reached it falls back to the first level, and it
     * returns null when there are no levels. For example, 3 points with minValues 0, 2 and 5 gives
     * the second level.
     */
    fun countLevel(
        questStateList: List<QuestStateInfo>,
        questLevels: List<QuestLevel>
    ): QuestLevel? {
        var achievementPoints = 0
        questStateList.forEach { state ->
            achievementPoints += if (state.state == QuestPlay.QuestState.FINISHED) 1 else 0
        }
        if (questLevels.isEmpty()) {
            return null
        }
        return questLevels.lastOrNull { level ->
            achievementPoints >= level.minValue
        } ?: questLevels.getOrNull(0)
    }
}
