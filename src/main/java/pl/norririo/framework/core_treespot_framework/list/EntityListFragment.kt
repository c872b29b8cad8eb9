package pl.norririo.framework.core_treespot_framework.list

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.state.ResponseState

/**
 * A screen with a list of entities from listEmitter, in its layout's `list`, and an `empty_list`
 * text shown in its place when the list is empty or could not be loaded. The list is loaded by
 * loadEntities: when the owner calls loadList, and on every resume if reloadOnResume.
 */
abstract class EntityListFragment<T : IdentifiableEntity> : ArgumentProcessorFragment() {

    abstract val listEmitter: Observable<out ListScreenModel<T>>

    open val stateEmitter: Observable<ResponseState> by lazy { listEmitter.map { it.toState() } }

    abstract val viewHolderManager: BaseViewHolderManager<T>

    open val reloadOnResume: Boolean = false

    /**
     * Attached to the list when not null.
     */
    open val swipeHandler: ItemTouchHelper.SimpleCallback? = null

    protected val adapter: AutoNotifyRecyclerAdapter<T> by lazy {
        createAdapter().apply { setOnViewClicked { _, _, entity -> onEntityClicked(entity) } }
    }

    open val listView: RecyclerView
        get() = requireView().findViewById(R.id.list)

    private var listMapper: (List<T>) -> List<T> = { it }

    private val viewDisposables = CompositeDisposable()

    abstract fun loadEntities()

    abstract fun onEntityClicked(entity: T)

    open fun createAdapter(): AutoNotifyRecyclerAdapter<T> = AutoNotifyRecyclerAdapter(viewHolderManager)

    /**
     * Loads the list, whose every loaded version then goes through mapper before it is shown.
     */
    fun loadList(mapper: (List<T>) -> List<T>) {
        listMapper = mapper
        loadEntities()
    }

    /**
     * Runs on a background thread for each loaded list before it is shown.
     */
    open fun linkBeforeEntitiesLoaded(it: List<T>): List<T> = it

    /**
     * The lists to show, each with what to do besides showing it: by default every loaded list,
     * linked by linkBeforeEntitiesLoaded.
     */
    open fun transformToFlowable(listEmitter: Observable<out ListScreenModel<T>>): Flowable<Pair<MutableList<T>, ScreenModelTag>> =
        listEmitter
            .observeOn(Schedulers.computation())
            .flatMap { model ->
                if (model is ListScreenModel.Loaded) Observable.just(linkBeforeEntitiesLoaded(model.data).toMutableList() to ScreenModelTag.EMPTY_TAG)
                else Observable.empty()
            }
            .toFlowable(BackpressureStrategy.LATEST)

    /**
     * Called after each list is shown.
     */
    open fun onListPopulateFinish() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        swipeHandler?.let { ItemTouchHelper(it).attachToRecyclerView(listView) }
        transformToFlowable(listEmitter)
            .map { (entities, tag) -> listMapper(entities) to tag }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (entities, tag) ->
                adapter.items = entities
                if (tag == ScreenModelTag.SCROLL_TO_TOP) listView.scrollToPosition(0)
                onListPopulateFinish()
            }, { showFailure(it.localizedMessage) })
            .addTo(viewDisposables)
        observeEmptyState()
    }

    override fun onResume() {
        super.onResume()
        if (reloadOnResume) loadEntities()
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }

    /**
     * Shows the empty text for an empty list and the error for a failed one.
     */
    open fun observeEmptyState() {
        stateEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state ->
                when (state) {
                    is ResponseState.LOADING -> showEmptyLayout(false)
                    is ResponseState.EMPTY -> showEmptyLayout(true)
                    is ResponseState.FAILURE -> showFailure(state.message)
                }
            }, { showFailure(it.localizedMessage) })
            .addTo(viewDisposables)
    }

    fun showEmptyLayout(show: Boolean) {
        emptyView?.apply {
            setText(R.string.empty_list)
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    private fun showFailure(message: String?) {
        emptyView?.apply {
            text = message ?: getString(R.string.list_loading_error)
            visibility = View.VISIBLE
        }
    }

    private val emptyView: TextView?
        get() = view?.findViewById(R.id.empty_list)
}
