/*
 * Player points and possible total, shown on the diploma screen.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma

data class Score(val userScore: Int, val totalScore: Int)
