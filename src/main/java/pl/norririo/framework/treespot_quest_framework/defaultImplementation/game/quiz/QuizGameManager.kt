/*
 * Runs a quiz on the base game manager. Construction installs a new quiz play record on the quest
 * game, starting clears stored state and publishes the current task, and finishing prepares,
 * announces and saves the result, both off the UI thread.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.BaseGameManger
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.PlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuizPlayGameRepository
import pl.norririo.library.android_utils_library.doAsync

class QuizGameManager(questGame: QuestGame, playGameRepository: PlayGameRepository) :
        BaseGameManger(questGame, playGameRepository) {

    init {
        questGame.questPlayGame = QuestPlayGame.createForQuiz(questGame)
    }

    override fun onGameStarted() {
        // The reset comes before publishing so subscribers see the cleared state.
        doAsync {
            resetGame()
            publishCurrentTask()
            gameSubject.onNext(questGame)
        }
    }

    override fun finishGame(questPlayGame: QuestPlayGame) {
        doAsync {
            questPlayGame.prepareForSave(questGame)
            gameFinished.onNext(questPlayGame)
            playGameRepository.saveQuestPlayGame(questPlayGame).subscribe()
        }
    }

    /**
     * Removes this quest game's stored play record and its remembered name, around the base reset.
     */
    override fun resetGame() {
        playGameRepository.removeQuestPlayGameByQuestGameId(questGame.id)
        super.resetGame()
        QuizPlayGameRepository.Memory.clearName(questGame.id)
    }

}
