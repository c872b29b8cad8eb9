/*
 * Produces the list models for quest play statistics by turning each list the repository's creator
 * emits into a Loaded model. Each play is first given the name of its quest, fetched with a
 * blocking lookup per play. The stream starts as InProgress and turns any error into Failure. It
 * is shared, so the list and state subscribers reuse one upstream subscription. Pushing a query
 * builder to the creator, directly or via loadQuestPlayList or a database change, is what triggers
 * a new emission.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.statistics

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

abstract class AbstractQuestStatisticsViewModel : TitledViewModel() {

    open val repository = QuestPlayRepository(
        QuestDatabaseManager,
        QuestPlayConverter()
    )

    open val questRepository =
        QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))


    /**
     * Any model emitted on this subject is merged into the output alongside the repository
     * results.
     */
    private val questPlaySubject = BehaviorSubject.create<ListScreenModel<QuestPlay>>()

    val questPlayListModelEmitter: Observable<out ListScreenModel<QuestPlay>> by lazy {
        repository.questPlayListCreator
            .observable
            .map { list ->
                list.map { play ->
                    // Attach the name of the played quest to each play
                    val sql = QuestSqlBuilder().withName().filterById {
                        FilterOption.EQ(it, play.questId)
                    }.buildSql()
                    // blockingGet stalls the mapping thread until the quest loads, one query per
                    // play, so a list of 3 plays runs 3 quest lookups before it emits.
                    val quest: Quest = questRepository.getAndConvertItem(sql).blockingGet()

                    play.customAttributes[questPlayName] = quest.name
                    play
                }
            }
            .map<ListScreenModel<QuestPlay>> { ListScreenModel.Loaded(it) }
            .mergeWith(questPlaySubject)
            .startWith(ListScreenModel.InProgress())
            .onErrorReturn { ListScreenModel.Failure(it) }
            .replay(1)
            .autoConnect(1) { compositeDisposable.add(it) }
    }

    /**
     * Results arrive asynchronously on the returned shared emitter, not at the time of the call.
     */
    open fun loadQuestPlayList(sqlBuilder: QuestPlaySqlBuilder): Observable<out ListScreenModel<QuestPlay>> {
        repository.questPlayListCreator.pushToRelay(sqlBuilder)
        return questPlayListModelEmitter
    }

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // Takes a single builder from the creator's subject and pushes it again, rerunning that
        // query with fresh data.
        compositeDisposable.add(repository.questPlayListCreator.subject.take(1).subscribe {
            repository.questPlayListCreator.pushToRelay(it)
        })
    }

    companion object {
        /**
         * Key under which each play's quest name is stored in customAttributes.
         */
        val questPlayName = "questPlayName"
    }
}
