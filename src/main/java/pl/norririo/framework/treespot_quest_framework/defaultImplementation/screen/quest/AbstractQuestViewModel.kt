/*
 * Serves quest lists and single quests to screens as cached reactive streams, fed by the
 * repository's list and single-quest creators. Callers push a query builder through loadQuests or
 * loadQuest, which feeds the matching creator and returns the shared emitter. Each listed quest
 * takes its state from its stored play, if one exists, and lists pushed through putCustomQuests
 * merge into the same list stream. On a database change each creator's latest query is pushed
 * again, so both streams refresh.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel

abstract class AbstractQuestViewModel : BaseFilterViewModel() {

    open val repository = QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))

    open val questPlayRepository = QuestPlayRepository(QuestDatabaseManager,QuestPlayConverter())

    val questSubject = BehaviorSubject.create<ListScreenModel<Quest>>()

    /**
     * Connects upstream on the first subscriber and keeps the connection in compositeDisposable;
     * replay(1) gives later subscribers the latest model. InProgress comes first, and an error
     * becomes a final Failure.
     */
    val questListModelEmitter: Observable<out ListScreenModel<Quest>> by lazy {
        repository.questListCreator.observable
                .map { list -> list.map {
                    // Looks up the play once per quest on the emitting thread and mutates the
                    // quest in place; quests without a play keep their state.
                    questPlayRepository.findQuestPlayByQuestId(it.id)?.let { play ->
                        it.state = play.state
                    }
                     it
                } }
                .map<ListScreenModel<Quest>> { ListScreenModel.Loaded(it) }
                .mergeWith(questSubject)
                .startWith(ListScreenModel.InProgress())
                .onErrorReturn { ListScreenModel.Failure(it) }
                .replay(1)
                .autoConnect(1) { compositeDisposable.add(it) }
    }

    val questModelEmitter: Observable<out ResponseModel<Quest>> by lazy {
        repository.questCreator.observable
                .map<ResponseModel<Quest>> { ResponseModel.Success(it) }
                .startWith(ResponseModel.InProgress())
                .onErrorReturn { ResponseModel.Failure(it) }
                .replay(1)
                .autoConnect(1) { compositeDisposable.add(it) }
    }

    /**
     * Passes on only Loaded lists, so InProgress and Failure models are dropped here.
     */
    val questListEmitter by lazy {
        questListModelEmitter
                .flatMap { if (it is ListScreenModel.Loaded) Observable.just(it.data) else Observable.empty() }
    }

    internal val questEmitter by lazy {
        questModelEmitter.flatMap { if (it is ResponseModel.Success) Observable.just(it.data) else Observable.empty() }
    }

    val questWithPlayEmitter by lazy { questEmitter.map { it to questPlayRepository.findQuestPlayByQuestId(it.id) } }

    /**
     * Unlike questWithPlayEmitter, which pairs a possibly null play, this pairs each quest with a
     * play found or created for it.
     */
    val questWithPlayCreationEmitter by lazy { questEmitter.map { it to questPlayRepository.findOrCreateQuestPlay(it) } }

    open fun loadQuests(sqlBuilder: QuestSqlBuilder): Observable<out ListScreenModel<Quest>> {
        repository.questListCreator.pushToRelay(sqlBuilder)
        return questListModelEmitter
    }

    open fun loadQuest(id: Int, sqlBuilder: QuestSqlBuilder = QuestSqlBuilder().withAll()): Observable<out ResponseModel<Quest>> {
        // Adds an id equality filter to the builder, for example id EQ 5 for loadQuest(5); the
        // default builder is created fresh on each call.
        sqlBuilder.filterById { FilterOption.EQ(it, id) }
        repository.questCreator.pushToRelay(sqlBuilder)
        return questModelEmitter
    }

    open fun putCustomQuests(list: ListScreenModel<Quest>) {
        questSubject.onNext(list)
    }
    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // take(1) re-pushes one current query per creator and then ends, so nothing keeps
        // listening.
        compositeDisposable.add(repository.questListCreator.subject.take(1).subscribe { repository.questListCreator.pushToRelay(it) })
        compositeDisposable.add(repository.questCreator.subject.take(1).subscribe { repository.questCreator.pushToRelay(it) })
    }
}
