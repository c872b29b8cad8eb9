/*
 * Turns a stored integer back into the QuestTaskType singleton whose index field has that value.
 */
package pl.norririo.framework.treespot_quest_framework.entities.task

object QuestTaskTypeConverter {
    /**
     * Values 1 to 13 map one-to-one, so 8 gives MaskedPhoto. Any other value, including 0 or a
     * negative number, throws RuntimeException, so each new type needs its own branch here.
     */
    fun getQuestTypeByIndex(index: Int): QuestTaskType {
        return when (index) {
            1 -> QuestTaskType.Text
            2 -> QuestTaskType.Quiz
            3 -> QuestTaskType.Photo
            4 -> QuestTaskType.Audio
            5 -> QuestTaskType.YouTube
            6 -> QuestTaskType.Puzzle
            7 -> QuestTaskType.Qr
            8 -> QuestTaskType.MaskedPhoto
            9 -> QuestTaskType.Crossword
            10 -> QuestTaskType.FindPlace
            11 -> QuestTaskType.ShortPhrases
            12 -> QuestTaskType.MatchPhrases
            13 -> QuestTaskType.Ar
            else -> throw RuntimeException("Quest task type unknown. You should implement it!")
        }
    }
}
