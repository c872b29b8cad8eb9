/*
 * Exposes quest games from the repository as reactive screen state. Each repository creator takes
 * a query builder through pushToRelay and emits results. The view model wraps those results in
 * status models (in progress, then loaded or success, or failure) and shares the latest status
 * with every subscriber. It also derives plain data streams that skip the status wrappers. After a
 * database change it pushes each creator's query again, and all subscriptions are kept in
 * compositeDisposable.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestGameSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel

abstract class AbstractQuestGameViewModel : TitledViewModel() {

    open val repository = QuestGameRepository(QuestTaskRepository(QuestTaskConverter()))

    private val questGameSubject: BehaviorSubject<ListScreenModel<QuestGame>> =
        BehaviorSubject.create()

    /**
     * Built once on first access. replay(1) gives late subscribers the latest state, and
     * autoConnect(1) connects upstream on the first subscriber and registers that connection in
     * compositeDisposable. onErrorReturn emits Failure and then completes, so results pushed after
     * an error no longer reach subscribers.
     */
    val questGameListModelEmitter: Observable<out ListScreenModel<QuestGame>> by lazy {
        repository.questGameListCreator.observable
            .map<ListScreenModel<QuestGame>> { ListScreenModel.Loaded(it) }
            .mergeWith(questGameSubject)
            .startWith(ListScreenModel.InProgress())
            .onErrorReturn { ListScreenModel.Failure(it) }
            .replay(1)
            .autoConnect(1) {
                compositeDisposable.add(it)
            }
    }

    val questGameModelEmitter: Observable<out ResponseModel<QuestGame>> by lazy {
        repository.questGameCreator.observable
            .map<ResponseModel<QuestGame>> { ResponseModel.Success(it) }
            .startWith(ResponseModel.InProgress())
            .onErrorReturn { ResponseModel.Failure(it) }
            .replay(1)
            .autoConnect(1) {
                compositeDisposable.add(it)
            }
    }

    val questGameListEmitter: Observable<List<QuestGame>> by lazy {
        // Only Loaded states pass through, so InProgress and Failure produce no items.
        questGameListModelEmitter.flatMap {
            if (it is ListScreenModel.Loaded) {
                Observable.just(it.data)
            } else {
                Observable.empty()
            }
        }
    }

    val questGameEmitter: Observable<QuestGame> by lazy {
        questGameModelEmitter.flatMap {
            if (it is ResponseModel.Success) {
                Observable.just(it.data)
            } else {
                Observable.empty()
            }
        }
    }

    open fun loadQuestGames(sqlBuilder: QuestGameSqlBuilder): Observable<out ListScreenModel<QuestGame>> {
        // The result arrives on the shared emitter, mixed with results of any other queries pushed
        // to this creator.
        repository.questGameListCreator.pushToRelay(sqlBuilder)
        return questGameListModelEmitter
    }

    open fun loadQuestGame(
        id: Int,
        sqlBuilder: QuestGameSqlBuilder = QuestGameSqlBuilder().withAll()
    ): Observable<out ResponseModel<QuestGame>> {
        // The id filter is added to the given builder before it is pushed. By default that builder
        // is one with withAll applied.
        sqlBuilder.filterById { FilterOption.EQ(it, id) }
        repository.questGameCreator.pushToRelay(sqlBuilder)
        return questGameModelEmitter
    }

    open fun putCustomQuestGames(list: ListScreenModel<QuestGame>) = questGameSubject.onNext(list)


    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // Re-run the most recent queries so the emitters reflect the changed database
        compositeDisposable.add(
            repository.questGameListCreator.subject
                .take(1)
                .subscribe { repository.questGameListCreator.pushToRelay(it) })
        compositeDisposable.add(
            repository.questGameCreator.subject
                .take(1)
                .subscribe { repository.questGameCreator.pushToRelay(it) })

    }

}
