/*
 * Drives a recycler list from three streams joined with combineLatest: the items, the user's first
 * location fix, and the sort order picked in the activity's filter view model. The items are
 * either a fixed prepared list or the view model's Loaded results. When a fix exists, each
 * emission goes through onItemsAndLocationLoaded to copy distances in. deliver then sorts and
 * links the list on the computation scheduler and hands it to the adapter on the main thread. A
 * SerialDisposable keeps only the newest delivery alive, and the view's subscriptions end in
 * onDestroyView.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.list

import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import kotlin.math.roundToLong

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparatorManager
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionSortOption
import pl.norririo.framework.core_treespot_framework.collectionSort.EntitySorter
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.location_provider_library.location.LocationState

/**
 * A list of items in listView (the layout's `list`): the items of itemSqlBuilder narrowed by the
 * screen's tasks (ItemListTaskFactory), loaded by viewModel, or those given to putPreparedItems.
 * Once the user's first location fix comes, each item gets its distance from it. The items are
 * sorted by the order picked in filterViewModel, then linked (linkBeforeItemsLoaded) off the main
 * thread and shown; `empty_list` says when there are none.
 */
abstract class AbstractItemListFragment<T : AbstractSimpleItem> : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.base_fragment_list

    abstract val layoutManager: RecyclerView.LayoutManager

    abstract val adapter: MultiViewRecyclerAdapter<T>

    abstract val viewModel: AbstractItemListViewModel<T>

    /**
     * Read in onViewCreated, where ItemListTaskFactory adds the tasks from the arguments, so a new
     * value must be set before then.
     */
    open var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder().withSimple().withCity()

    /**
     * The orders the list can be sorted in.
     */
    abstract val possibleComparators: List<CollectionComparator<T>>

    /**
     * Items without a position get "" and -1.
     */
    abstract fun copyWithNewDistance(entity: T, newDistance: String, newNumberDistance: Long): T

    /**
     * Scoped to the activity, so every fragment of that activity shares the picked sort order.
     */
    open val filterViewModel: BaseFilterViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(BaseFilterViewModel::class.java)
    }

    /**
     * requireView throws when there is no view, so read this only while the view exists.
     */
    open val listView: RecyclerView
        get() = requireView().findViewById(R.id.list)

    /**
     * RecyclerView.VERTICAL or HORIZONTAL, for a LinearLayoutManager.
     */
    var listOrientation: Int = RecyclerView.VERTICAL
        set(value) {
            // Only a LinearLayoutManager takes the orientation; any other layout manager ignores
            // it.
            field = value
            (layoutManager as? LinearLayoutManager)?.orientation = value
        }

    /**
     * Where a scrolled list stops: Gravity.START with a row at its start, another gravity with a row
     * at its centre; NO_GRAVITY anywhere.
     */
    var snapOnList: Int = Gravity.NO_GRAVITY
        set(value) {
            field = value
            // Before the view exists, onViewCreated attaches the helper instead.
            if (view != null) attachSnapHelper()
        }

    /**
     * When set before onViewCreated, these items are shown and viewModel is never asked to load.
     */
    private var preparedItems: List<T>? = null
    /**
     * Applies to the next successful delivery only; deliver resets it.
     */
    private var currentListTag = ScreenModelTag.EMPTY_TAG
    private var sortOptions: List<CollectionSortOption> = emptyList()
    private val viewDisposables = CompositeDisposable()
    /**
     * Setting a new delivery disposes the previous one, so only the newest list reaches the
     * adapter.
     */
    private val delivery = SerialDisposable()

    private val snapHelper = object : LinearSnapHelper() {
        override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
            // START snapping scrolls the target row's start to the list's padded start. For
            // example, a row starting at 40 px with 16 px of padding moves by 24 px.
            if (snapOnList != Gravity.START) return super.calculateDistanceToFinalSnap(layoutManager, targetView)
            val horizontal = layoutManager.canScrollHorizontally()
            val helper = orientationHelper(layoutManager)
            val distance = helper.getDecoratedStart(targetView) - helper.startAfterPadding
            return if (horizontal) intArrayOf(distance, 0) else intArrayOf(0, distance)
        }

        override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
            if (snapOnList != Gravity.START) return super.findSnapView(layoutManager)
            val linear = layoutManager as? LinearLayoutManager ?: return null
            // No visible row means no snap.
            val first = linear.findFirstVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION } ?: return null
            val firstView = linear.findViewByPosition(first) ?: return null
            val helper = orientationHelper(layoutManager)
            // A row more than half scrolled out gives way to the next one.
            val mostlyHidden = helper.getDecoratedEnd(firstView) < helper.getDecoratedMeasurement(firstView) / 2
            // For example, a 200 px row whose end is at 80 px gives way to the next row, while one
            // ending at 120 px stays. With no next row laid out, the first row is kept.
            return if (mostlyHidden) linear.findViewByPosition(first + 1) ?: firstView else firstView
        }

        private fun orientationHelper(layoutManager: RecyclerView.LayoutManager) =
            if (layoutManager.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(layoutManager)
            else OrientationHelper.createVerticalHelper(layoutManager)
    }

    /**
     * Shows items in place of a query's.
     */
    fun putPreparedItems(items: List<T>) {
        // Only read in onViewCreated, so call this before the view is created.
        preparedItems = items
    }

    /**
     * What to do besides showing the list that is being delivered, e.g. scroll to its top.
     */
    fun setCurrentListTag(tag: ScreenModelTag) {
        currentListTag = tag
    }

    /**
     * Runs off the main thread on each list before it is shown.
     */
    open fun linkBeforeItemsLoaded(data: List<T>): List<T> = data

    /**
     * Called on the main thread with each loaded list once the user's first location fix is known.
     */
    open fun onItemsAndLocationLoaded(items: List<T>, first: Location) {
        // An override that skips super shows nothing for a located list, since deliver is private.
        deliver(items.map { withDistance(it, first) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        super.onViewCreated(view, savedInstanceState)
        attachSnapHelper()

        val prepared = preparedItems
        // Loads only on first creation; on recreation, the list comes from what listEmitter gives
        // the new subscription.
        if (prepared == null && savedInstanceState == null) {
            viewModel.loadItems(ItemListTaskFactory.prepareSqlBuilder(arguments, itemSqlBuilder))
        }
        // A Failure shows the error text and is dropped; only Loaded lists pass on.
        val items: Observable<List<T>> = if (prepared != null) Observable.just(prepared) else viewModel.listEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (it is ListScreenModel.Failure) showEmptyText(getString(R.string.list_loading_error)) }
            .filter { it is ListScreenModel.Loaded }
            .map { (it as ListScreenModel.Loaded<T>).data }
        // take(1) keeps only the first fix, so later moves do not change distances.
        // startWith(Disabled) lets the list show before any fix arrives.
        val firstLocation: Observable<LocationState> = observeUserLocation()
            .filter { it is LocationState.Success }
            .take(1)
            .startWith(LocationState.Disabled)
        // Starting with no options shows the list before any order is picked.
        val sortOrder: Observable<List<CollectionSortOption>> =
            filterViewModel.pickedCollectionSortSubject.startWith(emptyList<CollectionSortOption>())

        // combineLatest emits once every stream has emitted, then again on any change. For
        // example, the same list is shown once without distances and again when the fix comes,
        // then once more on each sort pick.
        Observable.combineLatest(items, firstLocation, sortOrder,
            Function3 { list: List<T>, state: LocationState, order: List<CollectionSortOption> -> Triple(list, state, order) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (list, state, order) ->
                sortOptions = order
                val location = (state as? LocationState.Success)?.location
                // Without a fix, the items keep whatever distances they already had.
                if (location != null) onItemsAndLocationLoaded(list, location) else deliver(list)
            }
            .addTo(viewDisposables)
    }

    override fun onDestroyView() {
        // Uses clear rather than dispose, so the same container can take the next view's
        // subscriptions.
        viewDisposables.clear()
        // Drops a delivery still under way so it cannot touch a destroyed view.
        delivery.set(null)
        super.onDestroyView()
    }

    private fun withDistance(entity: T, location: Location): T {
        val position = entity.position ?: return copyWithNewDistance(entity, "", -1)
        val results = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, position.latitude, position.longitude, results)
        // Rounds to whole metres, e.g. 87.4 gives 87, which is both formatted and kept as the
        // number.
        val metres = results[0].roundToLong()
        return copyWithNewDistance(entity, metres.toDistanceStringFormat(), metres)
    }

    private fun sort(items: List<T>): List<T> {
        val manager = CollectionComparatorManager(possibleComparators)
        // Options with no matching comparator are dropped, and reversed ones compare in the
        // opposite order. The sorter gets a mutable copy, so the items list passed in is not
        // changed.
        val comparators = sortOptions.mapNotNull { manager.getByCollectionSortOption(it) }.map { picked ->
            val comparator = Comparator<T> { first, second -> picked.comparator(first, second) }
            if (picked.reversed) comparator.reversed() else comparator
        }
        return EntitySorter<T>().apply { setSortComparators(comparators) }.sort(items.toMutableList())
    }

    /**
     * Sorts and links items off the main thread, then shows them with the current tag; a newer list
     * replaces one still on its way.
     */
    private fun deliver(items: List<T>) {
        // Sorting comes before linkBeforeItemsLoaded, so the link step sees the sorted order.
        delivery.set(Single.fromCallable { linkBeforeItemsLoaded(sort(items)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ shown ->
                adapter.items = shown
                // The tag is consumed here, so SCROLL_TO_TOP scrolls only for this delivery.
                if (currentListTag == ScreenModelTag.SCROLL_TO_TOP) listView.scrollToPosition(0)
                currentListTag = ScreenModelTag.EMPTY_TAG
                showEmptyText(if (shown.isEmpty()) getString(R.string.empty_list) else null)
            }, { error ->
                Log.e(TAG, "The list could not be shown", error)
                // An error in sorting or linking shows the loading-error text and leaves the
                // adapter's rows as they were.
                showEmptyText(getString(R.string.list_loading_error))
            }))
    }

    /**
     * Null hides the text.
     */
    private fun showEmptyText(text: String?) {
        view?.findViewById<TextView>(R.id.empty_list)?.apply {
            this.text = text
            visibility = if (text == null) View.GONE else View.VISIBLE
        }
    }

    private fun attachSnapHelper() {
        // Attaching only when the list has no fling listener avoids SnapHelper's exception when
        // another listener is set. It also makes a repeated call a no-op.
        if (snapOnList == Gravity.NO_GRAVITY) snapHelper.attachToRecyclerView(null)
        else if (listView.onFlingListener == null) snapHelper.attachToRecyclerView(listView)
    }

    private companion object {
        const val TAG = "ItemList"
    }
}
