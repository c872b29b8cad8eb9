/*
 * Shows the top-level categories of one type as an expandable list, with a pager of recommended
 * items above it. hasCategoryType, given the type and saved state, installs the category click
 * handler and, on a fresh start only, asks the activity-scoped CategoryViewModel and
 * ItemListViewModel to load data. Their emitters, subscribed in onViewCreated and onStart, deliver
 * the results. Loaded categories are appended to the adapter. Recommended items either hide the
 * pager area when empty or become an auto-scrolling pager added as a child fragment. Every
 * subscription goes into compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.BaseCategoryRecyclerAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.OnCategoryClickHandler
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.extensions.putCategoryId
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.library.photopager.ItemBuilder
import pl.norririo.library.photopager.ItemPager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.listCategory.viewModel.CategoryViewModel
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListActivity
import pl.norririo.treespot.application_basic.screen.place.recommended.RecommendedPlaceFragment
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

class CategoryLegacyListFragment : ArgumentProcessorFragment() {

    /**
     * Called once per pager page in loadPagerItems, so each page gets its own new
     * RecommendedPlaceFragment.
     */
    private val fragmentCreator = { RecommendedPlaceFragment() }
    private val loadRecommendedItems: (builder: ItemSqlBuilder) -> Unit = {
        itemViewModel.loadItems(itemSqlBuilder = it, asRecommended = true)
    }

    /**
     * Starts with an empty mutable parent list, which addObjects appends to.
     */
    private val listAdapter: BaseCategoryRecyclerAdapter by lazy {
        BaseCategoryRecyclerAdapter(
            emptyList<ExpandableItemCategory>().toMutableList(),
            CategoryViewHolderManager(layoutInflater)
        )
    }

    private val viewModel: CategoryViewModel by lazy {
        // Scoped to the activity, so the same instance is shared with the activity's other
        // screens; activity!! throws if this is first read while the fragment is detached.
        ViewModelProviders.of(activity!!)[CategoryViewModel::class.java]
    }


    private val itemViewModel by lazy {
        ViewModelProviders.of(activity!!)[ItemListViewModel::class.java]
    }

    override val layoutId: Int
        get() = R.layout.fragment_list_legacy_category


    override fun onStart() {
        super.onStart()
        // Clicking a pager page opens the item detail screen with that page's item id.
        observeRecommendedItems(itemViewModel.listEmitter, R.id.recommended_items_pager,
            { context.startWithItemId(it, ItemDetailActivity::class.java) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val category_list = view.findViewById<RecyclerView>(R.id.category_list)
        val all_button = view.findViewById<View>(R.id.all_button)

        category_list.adapter = listAdapter
        category_list.layoutManager = LinearLayoutManager(context)

        // Results are handled on the main thread because they touch the adapter; states other than
        // Loaded are ignored.
        viewModel.expandableListEmitter.observeOn(AndroidSchedulers.mainThread())
            .subscribe { model ->
                if (model is ListScreenModel.Loaded) {
                    addObjects(model.data)
                }
            }.apply { compositeDisposable.add(this) }

        all_button.onClick {
            // The type here is always PLACE, whatever type was passed to hasCategoryType.
            val bundle = Bundle().putCategoryId(-1)
                .putCategoryType(CategoryType.PLACE).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE)
            context.startWithDefaultAnimation(
                  Intent(context, PlaceListActivity::class.java).apply { putExtras(bundle) })
        }
    }


    private fun addObjects(data: List<ExpandableItemCategory>) {
        // Appends rather than replaces, so each Loaded emission adds to the categories already
        // shown.
        listAdapter.parentList += data
        listAdapter.notifyParentDataSetChanged(true)
    }

    override fun hasCategoryType(type: CategoryType, savedInstanceState: Bundle?) {
        // The handler maps PLACE categories to PlaceListActivity.
        listAdapter.setOnCategoryClickHandler(OnCategoryClickHandler(type, context,
            CategoryType.PLACE to PlaceListActivity::class.java))

        if (type == CategoryType.PLACE) {
            viewModel.publishTitle(getString(R.string.places))
        }
        // Loads are skipped when restoring, since activity-scoped view models survive activity
        // recreation.
        if (savedInstanceState == null) {
            // Selects the names of categories of this type that have no parent, sorted ascending
            // by sequence; loadCategoriesWithChild is given this query for the top level.
            val categorySqlBuilder = CategorySqlBuilder()
                .withName()
                .filterByType { FilterOption.EQ(it, type.name) }
                .filterByParentId { FilterOption.ISNULL(it) }
                .sortBySequence { SortOption.ASC(it) }

            viewModel.loadCategoriesWithChild(categorySqlBuilder)

            // Only items whose recommended flag equals 1; the result arrives through
            // itemViewModel.listEmitter, observed in onStart.
            val itemSqlBuilder = ItemSqlBuilder()
                .withAllForItem()
                .filterByRecommended { FilterOption.EQ(it, 1) }

            itemViewModel.loadItems(itemSqlBuilder)

        }
    }

    /**
     * Only Loaded states build the pager; the emitted list is copied into a mutable list first.
     */
    fun observeRecommendedItems(emitter: Observable<out ListScreenModel<SimpleItem>>, @IdRes fragmentContainerId: Int,
                                onItemClick: (Int) -> Unit = {}) {
        emitter.observeOn(AndroidSchedulers.mainThread()).subscribe { model ->
            if (model is ListScreenModel.Loaded) {
                prepareRecommendedItems(model.data.toMutableList(), fragmentContainerId,
                    onItemClick)
            }
        }.apply { compositeDisposable.add(this) }
    }

    private fun prepareRecommendedItems(entities: MutableList<out AbstractSimpleItem>, @IdRes fragmentContainerId: Int,
                                        onItemClick: (Int) -> Unit) {
        // With no recommended items, both the pager container and its title are hidden and no
        // pager fragment is added.
        if (entities.isEmpty()) {
            hideRecommendedView(fragmentContainerId)
            return
        }

        // The click position indexes entities directly, which matches the page order because
        // loadPagerItems maps ids from the same list in the same order.
        val pager = ItemBuilder().setScrollable(true, 5000).build().apply {
            setOnItemClick {
                onItemClick(entities[it].id)
            }
        }

        loadPagerItems(pager, entities)
        // FragmentTransaction.commit throws IllegalStateException once state has been saved; the
        // exception is caught and printed, and in that case no pager is shown.
        try {
            childFragmentManager.beginTransaction()
                .add(fragmentContainerId, pager)
                .commit()
        } catch (e: IllegalStateException) {
            println(e.printStackTrace())
        }
    }

    private fun hideRecommendedView(fragmentContainerId: Int) {
        // Safe calls because the view may already be destroyed when a late emission arrives.
        view?.findViewById<ViewGroup>(fragmentContainerId)?.visibility = View.GONE
        view?.findViewById<ViewGroup>(R.id.recommended_title)?.visibility = View.GONE
    }

    private fun loadPagerItems(itemPager: ItemPager, data: List<AbstractSimpleItem>) {
        // Each pager page gets a fragment carrying the item with the page's id
        itemPager.load(data.map { it.id }, {
            val bundle = Bundle()
            fragmentCreator()
                .apply {
                    // The first item with a matching id is put under "item"; if none matches, the
                    // fragment gets an empty bundle.
                    data.firstOrNull { place -> place.id == it }
                        ?.let { bundle.putParcelable("item", it) }
                    arguments = bundle
                }
        })
    }
}
