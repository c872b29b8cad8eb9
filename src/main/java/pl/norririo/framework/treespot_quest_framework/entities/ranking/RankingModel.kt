/*
 * Pairs a list of Ranking entries with a status string.
 */
package pl.norririo.framework.treespot_quest_framework.entities.ranking

data class RankingModel(val ranking: List<Ranking>, val status: String)
