/*
 * Groups a quest, its play record (which may be null) and the list of played games for binding on
 * the summary screen.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame

data class QuestGameSummary (val quest: Quest, val questPlay: QuestPlay?, val playGames: List<QuestPlayGame>)
