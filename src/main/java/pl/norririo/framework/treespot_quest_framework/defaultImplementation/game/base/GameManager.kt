/*
 * Sets the contract between game screens and a game driver. Callers start the game, record results
 * with setCurrentTaskResult and advance with moveToNextTask, while the observe methods stream
 * progress and the finished play game.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base

import io.reactivex.Observable
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask

interface GameManager {

    val questGame: QuestGame

    fun observeOnGameFinished(): Observable<QuestPlayGame>

    fun observeCurrentTask(): Observable<QuestTask>

    fun observeCurrentTaskResult(): Observable<TaskResult>

    fun observeGame(): Observable<QuestGame>

    fun startGame()

    fun startGame(list: List<QuestTask>)

    /**
     * In BaseGameManger, only SUCCESS, FAIL and SKIPPED mark the current task and advance.
     */
    fun moveToNextTask(lastTaskResult: TaskResult)

    fun setCurrentTaskResult(result: TaskResult)

    fun resetGame()
}
