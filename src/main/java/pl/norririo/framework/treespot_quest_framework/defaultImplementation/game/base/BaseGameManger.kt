/*
 * Drives a quest game through its tasks and publishes progress through BehaviorSubjects, so a late
 * subscriber still gets the latest game, task, result and finished play game. startGame leads to
 * onGameStarted, which finishes at once when there are no tasks. Otherwise it publishes the
 * current task off the calling thread and stamps the start time. moveToNextTask marks the current
 * task and calls onNext, which either finishes the game or advances the index. finishGame saves
 * the play game before emitting it.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.repository.PlayGameRepository
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.units_library.time.toSecond

open class BaseGameManger(override val questGame: QuestGame, val playGameRepository: PlayGameRepository) : GameManager {

    /**
     * Re-read from questGame on every access, so changing currentTaskIndex changes what this
     * returns.
     */
    protected val currentTask: QuestTask?
        get() = questGame.currentTask

    protected val gameSubject: Subject<QuestGame> = BehaviorSubject.create()
    protected val gameFinished = BehaviorSubject.create<QuestPlayGame>()
    protected val currentTaskSubject = BehaviorSubject.create<QuestTask>()
    protected val currentTaskResultSubject = BehaviorSubject.create<TaskResult>()

    override fun startGame() {
        onGameStarted()
    }

    override fun startGame(list: List<QuestTask>) {
        questGame.tasks = list
        onGameStarted()
    }

    protected fun publishCurrentTaskResult() {
        if (currentTask != null) {
            // Requires the current task to carry a taskResult; a null one throws here.
            currentTaskResultSubject.onNext(currentTask!!.taskResult!!)
        }
    }

    protected fun publishCurrentTask() {
        if (currentTask != null) {
            currentTaskSubject.onNext(currentTask!!)
        }
        // Also called when there is no current task, in which case neither subject receives
        // anything.
        publishCurrentTaskResult()
    }

    protected fun onNext() {
        // The end check runs before advancing, so a solved or finished game is closed instead of
        // moving past its last task.
        if (questGame.fullySolved || questGame.finished) {
            finishGame(questGame.playGame)
        } else {
            // For example, index 2 becomes 3, and task 3 and its result are then published.
            questGame.currentTaskIndex = questGame.currentTaskIndex + 1
            publishCurrentTask()
        }
        // Emitted in both branches, so observers of the game see every step, including the
        // finishing one.
        gameSubject.onNext(questGame)
    }

    open fun onGameStarted() {
        // Null or empty tasks end the game immediately, without publishing any task.
        if (questGame.tasks.isNullOrEmpty()) {
            finishGame(questGame.playGame)
        } else {
            doAsync {
                publishCurrentTask()
                gameSubject.onNext(questGame)
                // A zero start time marks a game that was never started; a resumed game keeps its
                // first start time.
                if (questGame.playGame.timeStart.value == 0L) {
                    questGame.playGame.timeStart = System.currentTimeMillis().toSecond()
                    playGameRepository.updateQuestPlayGame(questGame.playGame)
                }
            }
        }

    }

    open fun finishGame(questPlayGame: QuestPlayGame) {
        doAsync {
            // The play game is prepared and written before it is emitted, so those told of the
            // finish can read its results from the repository.
            questPlayGame.prepareForSave(questGame)
            playGameRepository.updateQuestPlayGame(questPlayGame)
            gameFinished.onNext(questPlayGame)
        }
    }

    override fun observeOnGameFinished(): Observable<QuestPlayGame> =
            gameFinished

    override fun observeCurrentTask(): Observable<QuestTask> =
            currentTaskSubject

    override fun observeCurrentTaskResult(): Observable<TaskResult> =
            currentTaskResultSubject

    override fun observeGame(): Observable<QuestGame> =
            gameSubject

    override fun moveToNextTask(lastTaskResult: TaskResult) {
        currentTask?.let {
            // Results other than SUCCESS, FAIL and SKIPPED leave the task untouched and do not
            // advance.
            when (lastTaskResult) {
                TaskResult.SUCCESS -> {
                    it.solved = true
                    onNext()
                }
                TaskResult.FAIL -> {
                    it.solved = false
                    onNext()
                }
                TaskResult.SKIPPED -> {
                    it.solved = false
                    // SKIPPED differs from FAIL only by this flag; both leave solved false.
                    it.skipped = true
                    onNext()
                }
                else -> {
                }
            }
        }
    }

    /**
     * With no current task nothing is stored, and the publish call below then emits nothing.
     */
    override fun setCurrentTaskResult(result: TaskResult) {
        currentTask?.taskResult = result
        publishCurrentTaskResult()
    }

    /**
     * Nothing is published here, and playGame is not touched, so observers see the reset only on
     * the next publish.
     */
    override fun resetGame() {
        questGame.currentTaskIndex = 0
        questGame.tasks?.let { tasks -> tasks.forEach { it.reset() } }
    }
}
