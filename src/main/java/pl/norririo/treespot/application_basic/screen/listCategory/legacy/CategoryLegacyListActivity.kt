package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.screen.listCategory.viewModel.CategoryViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity

/**
 * The categories of the type in the extras (putCategoryType) with the recommended items; titled
 * by its fragment.
 */
class CategoryLegacyListActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = CategoryLegacyListFragment()

    override val titleProvider: RxRelay<String> by lazy {
        ViewModelProviders.of(this)[CategoryViewModel::class.java].titleProvider
    }
}
