/*
 * Shows a list of places of the current app type, with their city, and marks each place as in or
 * out of the planner before it is displayed. The rows come from the query in itemSqlBuilder. Once
 * the items and the user location are loaded, the list scrolls to the top on the first load only.
 * The map button is shown only when the list has items, and it opens GlobalMapActivity with a raw
 * SQL query for the same app type, narrowed to a category when the arguments carry one. Checkbox
 * toggles in PlaceViewHolder come back through onPlannerIconChange and go to PlannerManager, and
 * the file-level isInPlanner property keeps each item's flag in its customAttributes.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.TreespotFramework
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putRawSql
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.repository.PlannerRepository
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

open class PlaceListFragment : AbstractItemListFragment<SimpleItem>(), PlannerIconChangeInterface {

    override val layoutManager: RecyclerView.LayoutManager by lazy { LinearLayoutManager(context) }
    override val adapter: MultiViewRecyclerAdapter<SimpleItem> by lazy { createListAdapter() }
    /**
     * The view model is scoped to the activity, so it is shared with other fragments of that
     * activity, and reading it before the fragment is attached throws on activity!!.
     */
    override val viewModel by lazy { ViewModelProviders.of(activity!!).get(ItemListViewModel::class.java) }
    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder()
            .withSimple()
            .withCity()
            .filterByType { FilterOption.EQ(it, TreespotFramework.currentAppType) }
    /**
     * Makes the scroll-to-top happen only on the first load of this fragment instance, not on
     * later reloads.
     */
    private var firstTime = true

    override val possibleComparators: List<CollectionComparator<SimpleItem>>
        get() = SimpleItem.comparators

    /**
     * Returns a copy carrying both the display text and the numeric distance, and leaves the
     * passed entity unchanged.
     */
    override fun copyWithNewDistance(entity: SimpleItem, newDistance: String, newNumberDistance: Long): SimpleItem {
        return entity.copy(distanceFromUser = newDistance, doubleDistanceFromUser = newNumberDistance)
    }

    private fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> {
        // Each row is inflated from row_place without attaching it to the parent, and the fragment
        // itself is passed as the planner listener.
        val adapter = ItemAutoNotifyAdapter(BaseViewHolderManager { parent: ViewGroup? ->
            layoutInflater.inflate(R.layout.row_place, parent, false).let {
                PlaceViewHolder(this@PlaceListFragment, it)
            }
        })
        // Tapping a row opens the detail screen for that item's id.
        adapter.setOnViewClicked { _, _, item ->
            context.startWithItemId(item.id, ItemDetailActivity::class.java)
        }
        return adapter
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // After state is restored, the sort selection is replaced by a one-element list holding
        // the distance sort option, so any earlier pick is dropped.
        filterViewModel.pickedCollectionSortSubject
                .onNext(listOf(SimpleItem.distanceComparator.createCollectionSortOption()))

    }

    override fun onItemsAndLocationLoaded(items: List<SimpleItem>, first: Location) {
        super.onItemsAndLocationLoaded(items, first)
        if (firstTime) {
            setCurrentListTag(ScreenModelTag.SCROLL_TO_TOP)
            firstTime = false
        }
        prepareMapButton(items)
        // Runs on every load, so the click handler is set again each time the items arrive.
        prepareMapClick()

    }

    override val listView: RecyclerView
        get() {
            // view!! throws if this is read before the view is created or after it is destroyed.
            return view!!.findViewById(R.id.list)
        }

    // Marks each item with its planner state before the list shows it
    override fun linkBeforeItemsLoaded(data: List<SimpleItem>): List<SimpleItem> {
        val planerRepository = PlannerRepository()
        // map is used only for its side effect: each item gets one blocking planner lookup on the
        // calling thread, and the items are changed in place before being passed on.
        data.map {
            val inPlanner = planerRepository.isInPlanner(it)
                    .blockingGet()
            it.isInPlanner = inPlanner
        }

        return super.linkBeforeItemsLoaded(data)
    }

    protected open fun prepareMapClick() {
        activity?.findViewById<ImageView>(R.id.map_button)?.onClick {
            // A missing category falls back to 0, and both 0 and -1 mean no category filter; for
            // example, with categoryId 5 the map query also requires main category 5.
            val categoryId = arguments?.getCategoryId() ?: 0
            val mapSql = ItemSqlBuilder()
                    .withSimple()
                    .filterByType { FilterOption.EQ(it, TreespotFramework.currentAppType) }
            if (categoryId != 0 && categoryId != -1) {
                mapSql.filterByMainCategoryId { FilterOption.EQ(it, categoryId) }
            }
            // The bundle tells the map screen to load its POIs from the raw SQL and to update them
            // with the POIS strategy.
            val startMapIntentBundle = Bundle()
                    .putTask(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)
                    .putRawSql(mapSql.buildSql())
                    .putMapUpdateStrategy(MapUpdateStrategy.POIS)
            val context = context
            val intent = Intent(context, GlobalMapActivity::class.java)
            intent.putExtras(startMapIntentBundle)
            context.startWithDefaultAnimation(intent)
        }
    }

    protected open fun prepareMapButton(items: List<SimpleItem>) {
        // An empty list hides the map button, and any other list shows it.
        if (!items.isEmpty()) activity?.findViewById<ImageView>(R.id.map_button)?.showView() else activity?.findViewById<ImageView>(R.id.map_button)?.hideView()
    }

    /**
     * A true value adds the item id to the planner, and false removes it.
     */
    override fun onPlannerIconChange(clicked: Boolean, itemId: Int) {
        if (clicked) {
            PlannerManager.addToPlanner(itemId)
        } else {
            PlannerManager.removeFromPlanner(itemId)
        }
    }

}

/**
 * The flag lives in customAttributes under a fixed key, and a missing or non-Boolean value reads
 * as false.
 */
var SimpleItem.isInPlanner: Boolean
    get() = customAttributes["SIMPLE_ITEM_IN_PLANNER"] as? Boolean ?: false
    set(value) {
        customAttributes["SIMPLE_ITEM_IN_PLANNER"] = value
    }
