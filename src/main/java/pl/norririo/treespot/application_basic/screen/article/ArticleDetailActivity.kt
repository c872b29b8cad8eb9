/*
 * Hosts an ArticleDetailFragment and takes its title stream from the activity-scoped
 * ArticleDetailViewModel.
 */
package pl.norririo.treespot.application_basic.screen.article

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_core.BaseTreespotActivity

class ArticleDetailActivity : BaseTreespotActivity() {
    /**
     * This is scoped to the activity, so the fragment, which asks for the same class on its
     * activity, gets the same instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ArticleDetailViewModel::class.java)
    }

    override val titleProvider: RxRelay<String> by lazy {
        viewModel.titleProvider
    }

    override var dataFragment: AbstractPostFragment = ArticleDetailFragment()

}
