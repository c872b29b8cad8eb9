/*
 * Exposes one quest and a quest list as reactive streams of loading, success and failure states,
 * and joins each loaded quest with its play record and its play-game records. Callers start a load
 * by handing a query builder to a repository creator through loadQuest or loadQuestList. The
 * shared emitters then replay the latest state to every subscriber. Success-only inner streams
 * feed questWithPlayEmitter and questListWithPlayEmitter, which run blocking task and play-game
 * lookups for every game. onDatabaseChange pushes each creator's last query again so subscribers
 * receive fresh data.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary

import io.reactivex.Observable

import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestTaskSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel

abstract class AbstractQuestSummaryViewModel : TitledViewModel() {

    /**
     * Both model emitters read questCreator and fullQuestListCreator from this repository. Because
     * they are built lazily on first access, a subclass override of this property is the one they
     * use.
     */
    open val repository = QuestRepository(
        questGameRepository = QuestGameRepository(
            questTaskRepository = QuestTaskRepository(QuestTaskConverter())
        )
    )

    open val questPlayRepository = QuestPlayRepository(QuestDatabaseManager, converter = QuestPlayConverter())
    open val questPlayGameRepository = QuestPlayGameRepository(QuestDatabaseManager, converter = QuestPlayGameConverter())
    open val questTaskRepository = QuestTaskRepository(questTaskConverter = QuestTaskConverter())

    // Replays the latest state to every subscriber; the connection is kept in compositeDisposable
    val questModelEmitter: Observable<out ResponseModel<Quest>> by lazy {
        // The order of operators matters. Each subscriber first gets InProgress, and onErrorReturn
        // turns an upstream error into a single Failure that completes the stream. After that,
        // later pushes are not delivered through this emitter.
        repository.questCreator
                .observable
                .map<ResponseModel<Quest>> { ResponseModel.Success(it) }
                .startWith(ResponseModel.InProgress())
                .onErrorReturn { ResponseModel.Failure(it) }
                .replay(1)
                .autoConnect(1) { compositeDisposable.add(it) }
    }

    /**
     * This is the same pipeline as questModelEmitter, applied to the full list. autoConnect(1)
     * connects upstream when the first subscriber arrives and does not disconnect on its own.
     */
    val questListModelEmitter: Observable<out ResponseModel<List<Quest>>> by lazy {
        repository.fullQuestListCreator
                .observable
                .map<ResponseModel<List<Quest>>> { ResponseModel.Success(it) }
                .startWith(ResponseModel.InProgress())
                .onErrorReturn { ResponseModel.Failure(it) }
                .replay(1)
                .autoConnect(1) { compositeDisposable.add(it) }
    }

    private val questEmitter by lazy {
        questModelEmitter
                .flatMap {
                    // InProgress and Failure states are dropped here, so downstream code sees only
                    // loaded quests and gets no error signal.
                    if (it is ResponseModel.Success) {
                        return@flatMap Observable.just(it.data)
                    } else {
                        return@flatMap Observable.empty<Quest>()
                    }
                }
    }

    private val questListEmitter by lazy {
        questListModelEmitter
                .flatMap {
                    if (it is ResponseModel.Success) {
                        return@flatMap Observable.just(it.data)
                    } else {
                        return@flatMap Observable.empty<List<Quest>>()
                    }
                }
    }

    /**
     * The mapping runs on whatever thread emits the quest. preparePlayGames blocks that thread
     * once per game.
     */
    val questWithPlayEmitter by lazy {
        questEmitter
                .map { quest ->
                    questPlayRepository
                            .findQuestPlayByQuestId(quest.id)
                            .let { QuestGameSummary(quest, it, preparePlayGames(quest)) }
                }
    }

    val questListWithPlayEmitter by lazy {
        questListEmitter
                .map { questList ->
                    val result = ArrayList<QuestGameSummary>()

                    // A quest whose play lookup returns null is left out. The summary list can
                    // therefore be shorter than the quest list, and an empty quest list gives an
                    // empty result.
                    questList.forEach { quest ->
                        questPlayRepository
                                .findQuestPlayByQuestId(quest.id)
                                ?.let {
                                    result.add(QuestGameSummary(quest, it, preparePlayGames(quest)))
                                }
                    }
                    return@map result
                }
    }

    /**
     * The query results are written into each game's tasks field, so the quest object passed in is
     * changed. Each game is then mapped to its play-game record by game id. A quest with three
     * games runs three blocking task queries. If games is null, the result is an empty list.
     */
    private fun preparePlayGames(quest: Quest): List<QuestPlayGame> {
        return quest
                .games
                ?.let { games ->
                    games.map { game ->
                        game.tasks = questTaskRepository
                                .getAndConvertItems(
                                        QuestTaskSqlBuilder()
                                                .withScore()
                                                .filterByQuestGameId { FilterOption.EQ(it, game.id) }
                                                .buildSql()
                                ).blockingGet()

                        questPlayGameRepository.findQuestPlayGameByQuestGameId(game.id)
                    }
                } ?: listOf()
    }

    open fun loadQuest(
            id: Int,
            sqlBuilder: QuestSqlBuilder = QuestSqlBuilder().withAll()
    ): Observable<out ResponseModel<Quest>> {
        // The filter is added to the builder that was passed in. A builder reused across calls
        // keeps its earlier filters, while the default argument creates a new builder on every
        // call.
        sqlBuilder.filterById { FilterOption.EQ(it, id) }
        repository.questCreator.pushToRelay(sqlBuilder)
        // The emitter is shared, so a new subscriber may first receive the replayed previous quest
        // before the requested one arrives.
        return questModelEmitter
    }

    open fun loadQuestList(
            sqlBuilder: QuestSqlBuilder = QuestSqlBuilder().withAll()
    ): Observable<out ResponseModel<List<Quest>>> {
        // No filter is added here, so the builder's own conditions alone decide which quests are
        // listed.
        repository.fullQuestListCreator.pushToRelay(sqlBuilder)
        return questListModelEmitter
    }

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // Re-push the last used queries so the emitters reload from the changed database
        compositeDisposable.add(repository.fullQuestListCreator.subject.take(1).subscribe {
            repository.fullQuestListCreator.pushToRelay(it)
        })

        compositeDisposable.add(repository.questCreator.subject.take(1).subscribe {
            repository.questCreator.pushToRelay(it)
        })
    }
}
