package pl.norririo.treespot.application_basic.screen.article

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

/**
 * The articles of the extras' category (the navigator's "about the region"), titled with its name.
 */
class ArticleListActivity : BaseTreespotListActivity() {

    override val viewModel: ItemListViewModel by lazy { ViewModelProviders.of(this).get(ItemListViewModel::class.java) }

    override var dataFragment: AbstractPostFragment = ArticleListFragment()
}
