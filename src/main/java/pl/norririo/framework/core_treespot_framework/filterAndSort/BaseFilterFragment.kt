package pl.norririo.framework.core_treespot_framework.filterAndSort

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import io.reactivex.Observable

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel

/**
 * A list's filter screen: labels and buttons in its layout, and filterViews, the child dialogs
 * that each give a condition. When such a dialog closes, the conditions of all filterViews go to
 * filterViewModel.
 */
abstract class BaseFilterFragment : ArgumentProcessorFragment() {

    abstract val filterViewModel: BaseFilterViewModel

    open val defaultSmallLabelSize = 14
    open val defaultBigLabelSize = 16

    val filterViews: MutableList<FilterView> = mutableListOf()

    private val filterViewClosed = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewDestroyed(fm: FragmentManager, fragment: Fragment) {
            if (fragment is FilterView && fragment in filterViews) applyFilters()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentManager.registerFragmentLifecycleCallbacks(filterViewClosed, false)
    }

    override fun onDestroy() {
        childFragmentManager.unregisterFragmentLifecycleCallbacks(filterViewClosed)
        super.onDestroy()
    }

    /**
     * Sends the conditions of every filter view to the list, which filters from now on.
     */
    fun applyFilters() {
        filterViewModel.processingState.onNext(true)
        filterViewModel.filterSubject.onNext(filterViews.mapNotNull { it.gatherFilterOptions() })
    }

    open fun createLabel(text: String, groupView: ViewGroup, textSpSize: Int) {
        val view = TextView(context)
        view.text = text
        view.textSize = textSpSize.toFloat()
        groupView.addView(view)
    }

    /**
     * A clickable text; titleEmitter, if given, keeps replacing its text.
     */
    open fun createButton(
        text: String,
        groupView: ViewGroup,
        textSpSize: Int,
        callback: ((View) -> Unit)? = null,
        titleEmitter: Observable<String>? = null
    ): TextView {
        val view = TextView(context)
        view.text = text
        view.textSize = textSpSize.toFloat()
        callback?.let { view.setOnClickListener(it) }
        titleEmitter?.let { compositeDisposable.add(it.subscribe { title -> view.text = title }) }
        groupView.addView(view)
        return view
    }
}
