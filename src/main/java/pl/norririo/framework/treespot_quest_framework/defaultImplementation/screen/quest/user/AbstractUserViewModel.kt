/*
 * Supplies quest level and quest state data to the user screens. Level query results and custom
 * lists feed one shared, replayed stream of list states. Quests are read together with a play
 * state looked up for each quest. A database change re-pushes a value from each creator's subject
 * so the creators run again.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestLevelSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestLevelRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository

abstract class AbstractUserViewModel : TitledViewModel() {

    open val repository = QuestLevelRepository()

    open val questRepository = QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))

    open val questPlayRepository = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())

    /**
     * Merged into the level stream, so lists pushed through putCustomQuestLevels reach the same
     * subscribers as query results.
     */
    internal val questLevelSubject: BehaviorSubject<ListScreenModel<QuestLevel>> = BehaviorSubject.create()

    val questLevelListModelEmitter: Observable<out ListScreenModel<QuestLevel>> by lazy {
        // Results are wrapped as Loaded and InProgress is emitted first. An upstream error becomes
        // a Failure, which also completes the stream. replay(1) hands the latest state to each new
        // subscriber, and autoConnect(1) connects on the first subscriber and stores the
        // connection in compositeDisposable.
        repository.questLevelListCreator.observable
                .map<ListScreenModel<QuestLevel>> { ListScreenModel.Loaded(it) }
                .mergeWith(questLevelSubject)
                .startWith(ListScreenModel.InProgress())
                .onErrorReturn { ListScreenModel.Failure(it) }
                .replay(1)
                .autoConnect(1) {
                    compositeDisposable += it
                }
    }

    open fun loadQuestLevels(sqlBuilder: QuestLevelSqlBuilder = QuestLevelSqlBuilder().withAll()): Observable<out ListScreenModel<QuestLevel>> {
        // Without a builder argument every level is queried; the results arrive on the returned
        // emitter rather than from this call.
        repository.questLevelListCreator.pushToRelay(sqlBuilder)
        return questLevelListModelEmitter
    }

    open fun loadQuests(): Single<List<QuestStateInfo>>? = questRepository.getAndConvertItems(QuestSqlBuilder().withPassword().buildSql()).map {
        it.map {
            // Looked up synchronously for each quest inside the map; a quest without a stored play
            // counts as NOT_STARTED.
            val questPlay = questPlayRepository.findQuestPlayByQuestId(it.id)

            QuestStateInfo(it, questPlay?.state ?: QuestPlay.QuestState.NOT_STARTED)
        }
    }

    open fun putCustomQuestLevels(list: ListScreenModel<QuestLevel>) {
        questLevelSubject.onNext(list)
    }

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // take(1) ends each subscription after one value, which is pushed back to the same
        // creator's relay to run it again.
        compositeDisposable += repository.questLevelListCreator.subject.take(1).subscribe {
            repository.questLevelListCreator.pushToRelay(it)
        }
        compositeDisposable += repository.questLevelCreator.subject.take(1).subscribe {
            repository.questLevelCreator.pushToRelay(it)
        }
    }
}
