package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel

/**
 * The item of a detail screen with its multimedia (multimediaSqlBuilder's columns and order); its
 * name is the screen's title. The item is loaded again when the background service has changed
 * the database.
 */
abstract class AbstractItemDetailViewModel<T : Item>(val itemRepository: ItemRepository<T>) : TitledViewModel() {

    open val multimediaSqlBuilder: MultimediaSqlBuilder = MultimediaRepository.multimediaSqlBuilder

    private val itemSubject: Subject<ResponseModel<T>> = BehaviorSubject.create<ResponseModel<T>>().toSerialized()

    /**
     * The item's latest state, repeated to each new subscriber; a Failure when there is no such
     * item.
     */
    val itemEmitter: Observable<ResponseModel<T>>
        get() = itemSubject

    @Volatile
    private var itemId: Int? = null

    /**
     * Loads the item itemId, unless it is already the one loaded.
     */
    fun loadItem(itemId: Int) {
        if (this.itemId == itemId) return
        this.itemId = itemId
        itemSubject.onNext(ResponseModel.InProgress())
        Single.fromCallable {
            val item = itemRepository.simpleGetAndConvertItems(
                ItemSqlBuilder().withAllForItem().filterById { FilterOption.EQ(it, itemId) }.buildSql()
            ).firstOrNull() ?: throw NoSuchElementException("No item $itemId")
            item.multimediaList = MultimediaRepository().simpleLoadMultimedias(itemId, multimediaSqlBuilder)
            item
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ item ->
                publishTitle(item.name)
                itemSubject.onNext(ResponseModel.Success(item))
            }, { itemSubject.onNext(ResponseModel.Failure(it)) })
            .addTo(compositeDisposable)
    }

    override fun onDatabaseChange() {
        itemId?.let {
            itemId = null
            loadItem(it)
        }
    }
}
