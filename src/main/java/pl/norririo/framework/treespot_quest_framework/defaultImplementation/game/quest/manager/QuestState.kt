/*
 * Steps of a quest as passed to QuestListener.onQuestStateChanged. They cover the time before the
 * start, arrival at the start, and waiting, ready and activated stages that carry their game. They
 * also cover a finished game carrying the new and old password, and the finished quest.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager

import pl.norririo.framework.treespot_quest_framework.entities.QuestGame

sealed class QuestState {
    object UNKNOWN : QuestState()
    object WAITING_FOR_START : QuestState()
    object ARRIVED_AT_START : QuestState()
    class WAITING_FOR_GAME(
        val game: QuestGame
    ) : QuestState()
    class READY_TO_PLAY(
        val game: QuestGame,
        val helpUsed: Boolean,
        val showDialog: Boolean
    ) : QuestState()
    class GAME_ACTIVATED(val game: QuestGame) : QuestState()
    class GAME_FINISHED(
        val newPassword: String,
        val oldPassword: String
    ) : QuestState()
    object FINISHED : QuestState()
}
