package pl.norririo.treespot.application_core

import android.os.Bundle

import androidx.fragment.app.Fragment

import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel

/**
 * A list screen whose sliding panel holds filterFragment; the panel closes when a filter is
 * applied, so the filtered list shows.
 */
abstract class BaseListActivity : BaseTreespotActivity() {

    abstract val filterFragment: Fragment

    abstract val filterViewModel: BaseFilterViewModel

    abstract val viewModel: TitledViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.filter_fragment_container, filterFragment).commit()
        }
        onDestroyCompositeDisposable.add(filterViewModel.processingState.filter { it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { inflater.slidingPanelView?.collapse() })
    }
}
