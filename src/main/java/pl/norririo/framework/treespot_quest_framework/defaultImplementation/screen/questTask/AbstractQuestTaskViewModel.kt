/*
 * Exposes quest task queries to a screen as Rx streams. Callers push a QuestTaskSqlBuilder into
 * one of the repository's two creators, and the matching lazy emitter wraps that creator's results
 * in in-progress, loaded or failure models. The list stream also merges in models passed to
 * putCustomQuestTasks. Each emitter connects upstream on its first subscription and keeps that
 * connection in compositeDisposable. onDatabaseChange pushes builders back into the creators so
 * subscribers receive fresh results.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestTaskSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel

abstract class AbstractQuestTaskViewModel : TitledViewModel(){

    open val repository =
        QuestTaskRepository(
            QuestTaskConverter()
        )

    /**
     * Carries list models that come from putCustomQuestTasks instead of from the repository.
     */
    internal val questTaskSubject = BehaviorSubject.create<ListScreenModel<QuestTask>>()

    /**
     * Starts with InProgress, then emits a Loaded model for each repository list plus anything
     * sent to questTaskSubject. An error ends the stream with a single Failure, and replay(1)
     * hands the latest model to later subscribers.
     */
    val questTaskListModelEmitter : Observable<out ListScreenModel<QuestTask>> by lazy {
        repository.questTaskListCreator.observable
            .map<ListScreenModel<QuestTask>> {
                ListScreenModel.Loaded(it)
            }.mergeWith(questTaskSubject)
            .startWith(ListScreenModel.InProgress<QuestTask>())
            .onErrorReturn { ListScreenModel.Failure(it) }
            // the upstream connection is kept until the view model is cleared
            .replay(1).autoConnect(1, Consumer { compositeDisposable.add(it) })
    }

    val questTaskModelEmitter: Observable<out ResponseModel<QuestTask>> by lazy{
        repository.questTaskCreator.observable
            .map<ResponseModel<QuestTask>> {
                ResponseModel.Success(it)
            }.startWith(ResponseModel.InProgress<QuestTask>())
            .onErrorReturn{ResponseModel.Failure(it)}
            .replay(1).autoConnect(1, Consumer { compositeDisposable.add(it) })
    }

    /**
     * Passes on only the data of Loaded models, so InProgress and Failure models emit nothing
     * here.
     */
    val questTaskListEmitter : Observable<List<QuestTask>> by lazy{
        questTaskListModelEmitter.flatMap{
            when(it){
                is ListScreenModel.Loaded -> Observable.just(it.data)
                else -> Observable.empty()
            }
        }
    }

    val questTaskEmitter : Observable<QuestTask> by lazy{
        questTaskModelEmitter.flatMap{
            when(it){
                is ResponseModel.Success -> Observable.just(it.data)
                else -> Observable.empty()
            }
        }
    }

    /**
     * Returns the shared emitter rather than a per-call stream, so a subscriber may first see the
     * cached model from an earlier query.
     */
    open fun loadQuestTasks(sqlBuilder : QuestTaskSqlBuilder): Observable<out ListScreenModel<QuestTask>>{
        repository.questTaskListCreator.pushToRelay(sqlBuilder)
        return questTaskListModelEmitter
    }

    open fun loadQuestTask(id : Int,
                       sqlBuilder : QuestTaskSqlBuilder =
                           QuestTaskSqlBuilder().withAll()): Observable<out ResponseModel<QuestTask>>{
        // Mutates the given builder by adding an equality filter on the id.
        sqlBuilder.filterById{FilterOption.EQ(it, id)}
        repository.questTaskCreator.pushToRelay(sqlBuilder)
        return questTaskModelEmitter
    }

    open fun putCustomQuestTasks(list : ListScreenModel<QuestTask>){
        questTaskSubject.onNext(list)
    }


    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // take(1) takes one builder from each creator's subject and pushes it again, which reruns
        // that query. Both subscriptions are held in compositeDisposable.
        compositeDisposable.add(repository.questTaskListCreator.subject.take(1).subscribe{
            builder -> repository.questTaskListCreator.pushToRelay(builder)
        })
        compositeDisposable.add(repository.questTaskCreator.subject.take(1).subscribe{
            builder -> repository.questTaskCreator.pushToRelay(builder)
        })
    }
}
