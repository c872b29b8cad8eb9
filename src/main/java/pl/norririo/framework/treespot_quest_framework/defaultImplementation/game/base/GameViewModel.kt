/*
 * Keeps the game manager for one quest game and builds it, either from a game that already has its
 * tasks or after loading them. loadTasksAndInitialize builds SQL for the tasks linked to the game
 * id, then loads and converts the rows through a new QuestTaskRepository. It stores the list on
 * the game and then calls initialize, which gets the manager from the overridable
 * createGameManager.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base

import io.reactivex.Single
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.questConnections.ConnectedQuest
import pl.norririo.framework.treespot_quest_framework.repository.PlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository

open class GameViewModel : TitledViewModel() {

    /**
     * Stays null until initialize runs; each later call replaces it with a new manager.
     */
    var gameManager: GameManager? = null

    /**
     * Subclass hook that builds the manager; the default is BaseGameManger over the same game and
     * repository.
     */
    open fun createGameManager(questGame: QuestGame, gamePlayRepository: PlayGameRepository): GameManager = BaseGameManger(
            questGame,
            gamePlayRepository
    )


    fun initialize(
            questGame: QuestGame,
            gamePlayRepository: PlayGameRepository
    ): GameManager {
        gameManager = createGameManager(questGame, gamePlayRepository)
        // Returns the instance just stored, so the caller and the field share one manager.
        return gameManager!!
    }

    fun loadTasksAndInitialize(
            questGame: QuestGame,
            gamePlayRepository: PlayGameRepository,
            questTaskConverter: QuestTaskConverter

    ): Single<GameManager> {
        // The tasks are written onto questGame before initialize, so the game passed to
        // createGameManager already holds them.
        return loadTasks(questGame.id, questTaskConverter)
                .map { list ->
                    questGame.tasks = list
                    initialize(questGame, gamePlayRepository)
                }

    }


    private fun loadTasks(
            questGameId: Int,
            questTaskConverter: QuestTaskConverter
    ): Single<List<QuestTask>> {
        // The query is built only from the game id, through the TasksInQuestGame builder.
        val sql = ConnectedQuest.TasksInQuestGame()
                .getSqlBuilder(questGameId)
                .buildSql()


        return QuestTaskRepository(questTaskConverter)
                .getAndConvertItems(sql)

    }


}
