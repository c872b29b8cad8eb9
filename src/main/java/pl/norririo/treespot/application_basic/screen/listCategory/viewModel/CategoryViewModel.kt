/*
 * Loads top-level categories and, for each, its subcategories. Progress, result or failure goes
 * into a behavior subject that screens observe through expandableListEmitter. All queries of one
 * load run on the io scheduler inside one callable, and the subscription is added to
 * compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.viewModel

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_framework.converters.ExpandableItemCategoryConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption

/**
 * The categories of a category screen, each with its subcategories, and the screen's title.
 */
class CategoryViewModel : TitledViewModel() {

    /**
     * One repository serves both the parent query and every child query.
     */
    private val repository = Repository(ExpandableItemCategoryConverter(), TreespotDatabaseManager)

    /**
     * Serialized so that emissions from the caller's thread and from the io thread do not overlap.
     */
    private val expandableListSubject: Subject<ListScreenModel<ExpandableItemCategory>> =
        BehaviorSubject.create<ListScreenModel<ExpandableItemCategory>>().toSerialized()

    /**
     * The latest state of the list, repeated to each new subscriber.
     */
    val expandableListEmitter: Observable<ListScreenModel<ExpandableItemCategory>>
        get() = expandableListSubject

    /**
     * The categories of categorySqlBuilder, each with its subcategories in sequence order.
     */
    fun loadCategoriesWithChild(categorySqlBuilder: CategorySqlBuilder) {
        // Emitted synchronously on the caller's thread before the work is scheduled, so observers
        // see InProgress first.
        expandableListSubject.onNext(ListScreenModel.InProgress())
        Single.fromCallable {
            // One child query runs per parent: 5 parents mean 6 queries in all. Each child gets
            // parentId set to its parent's id. An exception in any query ends in Failure instead
            // of Loaded. A second call while a load runs starts another one, and whichever
            // finishes last sets the state.
            repository.simpleGetAndConvertItems(categorySqlBuilder.buildSql()).onEach { parent ->
                parent.childList = repository.simpleGetAndConvertItems(CategorySqlBuilder().withName()
                    .filterByParentId { FilterOption.EQ(it, parent.id) }
                    .sortBySequence { SortOption.ASC(it) }
                    .buildSql()).onEach { it.parentId = parent.id }
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ expandableListSubject.onNext(ListScreenModel.Loaded(it)) },
                { expandableListSubject.onNext(ListScreenModel.Failure(it)) })
            .addTo(compositeDisposable)
    }
}
