/*
 * Plain class, without value equality, holding two Long fields, two Int fields and a list of
 * QuestTaskModel entries.
 */
package pl.norririo.framework.treespot_quest_framework.entities.ranking_model

class QuestGameModel(
        val ts: Long,
        val g: Int,
        val te: Long,
        val h: Int,
        val t: List<QuestTaskModel>
)
