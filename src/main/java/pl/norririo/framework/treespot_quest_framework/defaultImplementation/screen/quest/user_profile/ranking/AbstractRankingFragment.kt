/*
 * Shows the ranking list on the base list layout, taking its data from the view model's ranking
 * stream instead of loading anything itself. It reacts to list state by toggling the empty layout
 * or revealing an error layout that is added lazily.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking

import android.view.View
import android.view.ViewGroup
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core_treespot_framework.list.EntityListFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.entities.ranking.Ranking
import pl.norririo.library.state.ResponseState

abstract class AbstractRankingFragment : EntityListFragment<Ranking>() {

    override val layoutId: Int = R.layout.base_fragment_list
    /**
     * Inflated and attached to the root view on first access only, so it must not be used before
     * the view exists, and that root must be a ViewGroup or the cast throws.
     */
    protected val errorLayout: View by lazy {
        layoutInflater.inflate(R.layout.error_list_layout, view as ViewGroup, false)
            .also { (view as ViewGroup).addView(it) }
    }
    /**
     * Lazy so the subclass-supplied viewModel is read only after construction.
     */
    override val listEmitter: Observable<out ListScreenModel<Ranking>> by lazy { viewModel.rankingEmitter }
    abstract val viewModel : AbstractUserProfileViewModel

    /**
     * Left empty because the entities arrive through listEmitter.
     */
    override fun loadEntities() {

    }

    override fun observeEmptyState() {
        // distinctUntilChanged skips repeated states, and results move to the main thread because
        // they change views. A stream error is handled like FAILURE, and other states are ignored.
        val disposable = stateEmitter
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state ->
                when (state) {
                    is ResponseState.LOADING -> showEmptyLayout(false)
                    is ResponseState.EMPTY -> showEmptyLayout(true)
                    is ResponseState.FAILURE -> showError()
                }
            }, {
                showError()
            })

        compositeDisposable.add(disposable)
    }

    protected fun showError() {
        errorLayout.visibility = View.VISIBLE
    }

}
