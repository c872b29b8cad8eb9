/*
 * Gives the generic game view model its quiz-specific behaviour: createGameManager returns a
 * QuizGameManager built from the given game and play repository.
 */
package pl.norririo.treespot.application_quest.game.quiz_game

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.QuizGameManager
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.repository.PlayGameRepository

class QuizGameViewModel : GameViewModel() {
    /**
     * Each call builds a new manager; nothing is cached here.
     */
    override fun createGameManager(questGame: QuestGame, gamePlayRepository: PlayGameRepository): GameManager {
        return QuizGameManager(questGame, gamePlayRepository)
    }
}
