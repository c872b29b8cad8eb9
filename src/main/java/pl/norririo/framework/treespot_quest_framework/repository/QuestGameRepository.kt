/*
 * Loads quest games from the quest database through the generic Repository, using two relays that
 * take a SqlBuilder and emit results. The list relay builds the SQL, passes it to logRawSql and
 * converts the rows with getAndConvertItems, without loading tasks. The single-game relay converts
 * one row, then queries that game's tasks in sequence order through the injected task repository
 * and attaches them.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.Single
import io.reactivex.functions.BiFunction
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestGameConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.questConnections.ConnectedQuest
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

class QuestGameRepository(val questTaskRepository: QuestTaskRepository)
    : Repository<QuestGame>(QuestGameConverter(), QuestDatabaseManager) {

    val questGameListCreator = BiRxRelay<SqlBuilder, List<QuestGame>> {
        it.map { it.buildSql() }
                .doOnNext(logRawSql)
                .flatMapSingle { getAndConvertItems(it) }
    }

    val questGameCreator = BiRxRelay<SqlBuilder, QuestGame> {
        it.map { it.buildSql() }
                .doOnNext(logRawSql)
                .flatMapSingle { getAndConvertItem(it) }
                .flatMapSingle { game ->
                    questTaskRepository.getAndConvertItems(ConnectedQuest.TasksInQuestGame().getSqlBuilder(game.id).buildSql())
                            .zipWith(Single.just(game), BiFunction { tasks: List<QuestTask>, questGame: QuestGame ->
                                                questGame.tasks = tasks
                                                return@BiFunction questGame
                                            })
                }
    }
}
