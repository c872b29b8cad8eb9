/*
 * Declares storage for a quest's play state, where lookups may return null and saving is returned
 * as an RxJava Single.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.Single
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay

interface PlayRepository {

    /**
     * The result is nullable even though the method may create, so callers must handle null.
     */
    fun findOrCreateQuestPlay(quest: Quest): QuestPlay?

    fun findQuestPlayByQuestId(id: Int): QuestPlay?

    fun saveQuestPlay(questPlay: QuestPlay): Single<QuestPlay>

    fun updateQuestPlay(questPlay: QuestPlay)

    fun removeQuestPlay(id: Int)

    fun removeQuestPlay(questPlay: QuestPlay) {
        removeQuestPlay(questPlay.id)
    }

    fun removeQuestPlayByQuestId(id: Int)
}
