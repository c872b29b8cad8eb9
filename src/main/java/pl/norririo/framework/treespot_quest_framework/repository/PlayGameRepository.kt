/*
 * Declares storage for a quest game's play state, looked up by quest game id, with saving returned
 * as an RxJava Single.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.Single
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame

interface PlayGameRepository {

    fun findQuestPlayGameByQuestGameId(id: Int): QuestPlayGame

    fun saveQuestPlayGame(questPlayGame: QuestPlayGame): Single<QuestPlayGame>

    fun updateQuestPlayGame(questPlayGame: QuestPlayGame)

    fun removeQuestPlayGame(id: Int)

    /**
     * Removes the entity through the id-based overload.
     */
    fun removeQuestPlayGame(questPlayGame: QuestPlayGame) {
        removeQuestPlayGame(questPlayGame.id)
    }

    fun removeQuestPlayGameByQuestGameId(id: Int)
}
