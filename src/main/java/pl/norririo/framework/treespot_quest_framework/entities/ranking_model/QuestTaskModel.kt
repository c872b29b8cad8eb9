/*
 * Holds a list of strings and three Int fields; QuestGameModel nests these.
 */
package pl.norririo.framework.treespot_quest_framework.entities.ranking_model

class QuestTaskModel(
        val a: List<String>,
        val tid: Int,
        val so: Int,
        val sk: Int
)
