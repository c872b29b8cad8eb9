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
     * Every subscriber first gets false, then the subject's latest value if one was emitted. A
     * late subscriber may therefore see false followed by true.
     */
    fun observeSendGameEmitter(): Observable<Boolean> = sendGameEmitter.startWith(false)

    fun prepareQuestModel(questSummary: QuestGameSummary): QuestModel {
        val quest = questSummary.quest
        val questPlay: QuestPlay? = questSummary.questPlay
        val playGames: List<QuestPlayGame> = questSummary.playGames

        // Falls back to "pl" when no locale is set.
        val language = LanguageManager.currentLocale?.language ?: "pl"

        val gamesList = mutableListOf<QuestGameModel>()
        // Games with no matching play game are left out, and only the first match per game is
        // used. A null game list gives an empty list.
        quest.games?.forEach { game ->
            playGames.firstOrNull { it.questGameId == game.id }?.let { playGame ->
                val tasks = mutableListOf<QuestTaskModel>()
                playGame.loadTaskCompletion()?.forEach { taskCompletion ->
                    tasks.add(
                        QuestTaskModel(
                            answers = taskCompletion.answers,
                            taskId = taskCompletion.taskId,
                            isTaskResolved = if (taskCompletion.isSolved) 1 else 0,
                            isTaskResignation = if (taskCompletion.skipped) 1 else 0
                        )
                    )
                }
                gamesList.add(
                    QuestGameModel(
                        gameBeginning = playGame.timeStart.value,
                        gameId = game.id,
                        gameEnd = playGame.timeEnd.value,
                        isHintUsed = playGame.hintUsed,
                        tasks = tasks
                    )
                )
            }
        }
        // Without a quest play, both times are 0 and the password is prepared from the quest's own
        // password.
        return QuestModel(
            timeStart = questPlay?.timeStart?.value ?: 0L,
            timeEnd = questPlay?.timeEnd?.value ?: 0L,
            language = language,
            questId = quest.id,
            password = questPlay?.password ?: QuestPasswordManager.preparePassword(quest.password),
            games = gamesList
        )
    }
}
