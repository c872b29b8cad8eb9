/*
 * Base for quiz game screens: it sets the quiz layout and starts a game by pairing the quest game
 * with a quiz repository over QuestDatabaseManager.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz

import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.repository.QuizPlayGameRepository

abstract class AbstractQuizGameFragment : AbstractGameFragment() {

    override val layoutId = R.layout.fragment_quiz_game

    /**
     * Whatever gameViewModel.initialize returns is passed straight to onGameManagerReady.
     */
    override fun initializeGame(questGame: QuestGame) {
        onGameManagerReady(
            gameViewModel.initialize(
                questGame,
                QuizPlayGameRepository(QuestDatabaseManager)
            )
        )
    }

}
