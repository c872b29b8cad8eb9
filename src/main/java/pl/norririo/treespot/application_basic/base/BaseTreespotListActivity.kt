package pl.norririo.treespot.application_basic.base

import android.os.Bundle

import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.ExpandableItemCategoryConverter
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseTreespotActivity

/**
 * A list screen whose title comes from its view model: the name of the category in the extras
 * (putCategoryId), or, for every category, the name of their type (putCategoryType).
 */
abstract class BaseTreespotListActivity : BaseTreespotActivity() {

    abstract val viewModel: AbstractItemListViewModel<*>

    override val titleProvider: RxRelay<String> by lazy { viewModel.titleProvider }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: return
        val categoryId = extras.getCategoryId()
        if (categoryId > 0) {
            Repository(ExpandableItemCategoryConverter(), TreespotDatabaseManager)
                .getAndConvertItem(CategorySqlBuilder().withName().filterById { FilterOption.EQ(it, categoryId) }.buildSql())
                .subscribeOn(Schedulers.io())
                .subscribe({ viewModel.publishTitle(it.name) }, {})
                .addTo(onDestroyCompositeDisposable)
        } else when (extras.getCategoryType()) {
            CategoryType.PLACE -> viewModel.publishTitle(getString(R.string.places))
            CategoryType.TRIP -> viewModel.publishTitle(getString(R.string.trip_list_title))
            else -> {}
        }
    }
}
