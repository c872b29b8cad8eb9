package pl.norririo.framework.core_treespot_framework.view_model

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionSortOption
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * What a list's filter screen picked: the filter conditions, the name typed in the search, the
 * sort order; and whether the list is being filtered. Each subject keeps its last value for screens
 * that subscribe later.
 */
open class BaseFilterViewModel : TitledViewModel() {

    val filterSubject: Subject<Collection<FilterOption>> = BehaviorSubject.create<Collection<FilterOption>>().toSerialized()

    val processingState: Subject<Boolean> = BehaviorSubject.createDefault(false).toSerialized()

    val nameFilterRelay = RxRelay<CharSequence>()

    private val possibleSortOptionsSubject = BehaviorSubject.createDefault(emptyList<CollectionSortOption>())

    fun putPossibleSortOptions(options: List<CollectionSortOption>) = possibleSortOptionsSubject.onNext(options)

    val pickedCollectionSortSubject: Subject<List<CollectionSortOption>> =
        BehaviorSubject.create<List<CollectionSortOption>>().toSerialized()

    val pickedCollectionSortEmitter: Observable<List<CollectionSortOption>> = pickedCollectionSortSubject
}
