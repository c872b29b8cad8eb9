/*
 * Game view model that fixes which game manager is used. createGameManager wraps the given
 * QuestGame and play repository in a new BaseGameManger on every call, and everything else comes
 * from GameViewModel.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.BaseGameManger
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameViewModel
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.repository.PlayGameRepository

class QuestGameViewModel : GameViewModel() {

    override fun createGameManager(questGame: QuestGame, gamePlayRepository: PlayGameRepository): GameManager {
        return BaseGameManger(questGame, gamePlayRepository)
    }
}
