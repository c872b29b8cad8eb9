package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/**
 * The items of a list screen, from itemRepository. The last query runs again when the background
 * service has changed the database.
 */
abstract class AbstractItemListViewModel<T>(val itemRepository: ItemRepository<T>) : TitledViewModel() {

    private val listSubject: Subject<ListScreenModel<T>> = BehaviorSubject.create<ListScreenModel<T>>().toSerialized()

    /**
     * The list's latest state, repeated to each new subscriber.
     */
    open val listEmitter: Observable<out ListScreenModel<T>>
        get() = listSubject

    @Volatile
    private var lastSqlBuilder: ItemSqlBuilder? = null

    open fun loadItems(itemSqlBuilder: ItemSqlBuilder) {
        lastSqlBuilder = itemSqlBuilder
        listSubject.onNext(ListScreenModel.InProgress())
        itemRepository.loadItems(itemSqlBuilder)
            .subscribe({ listSubject.onNext(ListScreenModel.Loaded(it)) }, { listSubject.onNext(ListScreenModel.Failure(it)) })
            .addTo(compositeDisposable)
    }

    override fun onDatabaseChange() {
        lastSqlBuilder?.let { loadItems(it) }
    }
}
