/*
 * Holds a shared signal about game sending and turns a quest summary into the model sent for that
 * quest. The model lists only those quest games that have a matching played game, each with its
 * task completions, plus quest-level times, language and password.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.ranking_model.QuestGameModel
import pl.norririo.framework.treespot_quest_framework.entities.ranking_model.QuestModel
import pl.norririo.framework.treespot_quest_framework.entities.ranking_model.QuestTaskModel

object SendGameUtils {
    val sendGameEmitter: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * A subscriber first receives false, then the subject's latest value if one was already
     * emitted, then every later value.
     */
    fun observeSendGameEmitter(): Observable<Boolean> = sendGameEmitter.startWith(false)

    fun prepareQuestModel(questSummary: QuestGameSummary): QuestModel {
        val quest = questSummary.quest
        val questPlay: QuestPlay? = questSummary.questPlay
        val playGames: List<QuestPlayGame> = questSummary.playGames

        // Falls back to "pl" when no current locale is set.
        val language = LanguageManager.currentLocale?.language ?: "pl"

        val gamesList = mutableListOf<QuestGameModel>()
        // Games with no played counterpart are skipped, and when several played games share an id
        // only the first is used; for example, quest games A and B with only B played give a
        // one-entry list.
        quest.games?.forEach { game ->
            playGames.firstOrNull { it.questGameId == game.id }?.let { playGame ->
                val tasks = mutableListOf<QuestTaskModel>()
                // Each completion becomes one entry, with its solved and skipped flags turned into
                // 1 or 0; a null completion list leaves the task list empty.
                playGame.loadTaskCompletion()?.forEach { taskCompletion ->
                    tasks.add(
                        QuestTaskModel(
                            a = taskCompletion.answers,
                            tid = taskCompletion.taskId,
                            so = if (taskCompletion.isSolved) 1 else 0,
                            sk = if (taskCompletion.skipped) 1 else 0
                        )
                    )
                }
                gamesList.add(
                    QuestGameModel(
                        ts = playGame.timeStart.value,
                        g = game.id,
                        te = playGame.timeEnd.value,
                        h = playGame.helpUsed.ordinal,
                        t = tasks
                    )
                )
            }
        }
        // Without a quest play, both times become 0 and the password is prepared from the quest's
        // own password.
        return QuestModel(
            ts = questPlay?.timeStart?.value ?: 0L,
            te = questPlay?.timeEnd?.value ?: 0L,
            lang = language,
            q = quest.id,
            p = questPlay?.password ?: QuestPasswordManager.preparePassword(quest.password),
            g = gamesList
        )
    }
}
