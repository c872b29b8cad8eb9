package pl.norririo.framework.core_treespot_framework.list

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.entities.NameItem
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel

/**
 * Filters a loaded list by the name the user types into the view model's name filter.
 */
class NameFilterer<T : NameItem>(
    private val viewModel: BaseFilterViewModel,
    private val filterer: Filterer.OnCollection<T>
) {

    /**
     * For each typed text, hands onFiltered (on the main thread) the entities whose name contains
     * it, ignoring case and surrounding spaces; an empty text keeps them all. The filtering runs
     * on the loaded collection, so nameColumn, the column the names were read from, is not
     * queried again. Text typed before the first collection is loaded gives nothing here: the
     * loaded collection comes already filtered by it.
     */
    fun prepareNameCollectionFiltering(nameColumn: String, onFiltered: (List<T>) -> Unit): Disposable =
        viewModel.nameFilterRelay.observable
            .map { it.toString().trim() }
            .distinctUntilChanged()
            .flatMapMaybe { text -> Maybe.fromCallable<List<T>> { filterer.filter { it.name.contains(text, ignoreCase = true) } } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onFiltered(it) }
}
