/*
 * Supplies the diploma screen's data from the fragment's arguments. The game read from the
 * arguments gives the game name, the maximum score and the id under which the player's name is
 * loaded from and saved to QuizPlayGameRepository.Memory. The played game gives the scored tasks.
 * Missing arguments fall back to an empty name or a zero score instead of failing.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.diploma

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma.AbstractGetDiplomaFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma.Score
import pl.norririo.framework.treespot_quest_framework.extensions.getGame
import pl.norririo.framework.treespot_quest_framework.extensions.getPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuizPlayGameRepository
import pl.norririo.treespot.application_quest.R

class GetDiplomaFragment : AbstractGetDiplomaFragment() {

  override val layoutId = R.layout.fragment_quest_get_diploma
  override val fileProviderAuthority = "pl.norririo.treespot.basic_treespot"

  override fun loadUserName(): String {
    return arguments?.getGame()?.let { QuizPlayGameRepository.Memory.getName(it.id) }
        ?: ""
  }

  override fun renderDiplomaText(): String {
    val gameName = arguments?.getGame()?.name ?: ""
    // The text is fixed apart from the game name; with no game in the arguments, that line is left
    // empty.
    return "za ukończenie quizu \n $gameName \n" + "w aplikacji mobilnej \n" + "Bobrowisko - Stary Sącz \n" + "otrzymuje"
  }

  override fun saveUserName(name: String) {
    // With no game in the arguments, the name is not saved anywhere.
    arguments?.getGame()?.let { QuizPlayGameRepository.Memory.saveName(name, it.id) }
  }

  override fun loadGameScore(): Score {
    val game = arguments?.getGame()
    val playGame = arguments?.getPlayGame()
    // For example, 7 scored tasks with a maximum of 10 gives Score(7, 10); with no played game,
    // the result is Score(0, 10).
    val result = playGame?.scoreTasks ?: 0
    val total = game?.maxTasksScore ?: 0
    return Score(result, total)
  }
}
