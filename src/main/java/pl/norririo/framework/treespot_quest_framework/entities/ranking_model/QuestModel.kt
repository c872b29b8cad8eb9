/*
 * Plain class grouping timing, language and prompt fields with a list of QuestGameModel entries.
 */
package pl.norririo.framework.treespot_quest_framework.entities.ranking_model

class QuestModel(
        val ts: Long,
        val te: Long,
        val lang: String,
        val q: Int,
        val p: String,
        val g: List<QuestGameModel>
)
