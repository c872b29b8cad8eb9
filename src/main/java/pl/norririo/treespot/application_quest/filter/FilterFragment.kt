/*
 * Adds a quest-status filter to the shared filter screen. Once view state is restored, it appends
 * a heading and a clickable button to the filter_menu group, and the button opens
 * QuestStatusDialog. The dialog gets the fragment's arguments and joins filterViews. The button's
 * first text comes from the quest status in those arguments, and onNewQuestStateTitle replaces it
 * later. createLabel and createButton build plainly styled TextViews in place of the base
 * versions.
 */
package pl.norririo.treespot.application_quest.filter

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.filterAndSort.BaseFilterFragment
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestStatus
import pl.norririo.framework.treespot_quest_framework.filter.QuestFilterViewModel
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.setLeftPadding
import pl.norririo.library.view_utils_library.setRightPadding
import pl.norririo.library.view_utils_library.setTextColor
import pl.norririo.treespot.application_quest.R

class FilterFragment: BaseFilterFragment(), QuestStateFilterTitleListener {
    /**
     * Taken from the activity's ViewModel store, so every fragment of the same activity shares one
     * instance. The activity must be attached when this is first read.
     */
    override val filterViewModel: QuestFilterViewModel by lazy {
        ViewModelProviders.of(activity!!).get(QuestFilterViewModel::class.java)
    }

    override val layoutId = R.layout.fragment_filter

    /**
     * Kept so that onNewQuestStateTitle can relabel the button. It stays null until
     * onViewStateRestored runs.
     */
    private var questStatusFilterButton: TextView? = null

    val questStatusDialog = QuestStatusDialog()

    override val defaultSmallLabelSize = 18
    override val defaultBigLabelSize = 20

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        questStatusDialog.arguments = arguments
        // The layout must contain filter_menu as a ViewGroup, or this throws.
        val group = (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)!!
        filterViews.add(questStatusDialog)
        createLabel(getString(R.string.filter_by_game_status), group, defaultBigLabelSize)
        questStatusFilterButton = createButton(prepareQuestStatusButtonName(arguments), group, defaultSmallLabelSize, callback = {
            questStatusDialog.show(childFragmentManager, "quest_status_dialog")
        })
    }

    private fun prepareQuestStatusButtonName(arguments: Bundle?): String {
        val questStatus = arguments?.getQuestStatus()
        // A missing or empty status, for example when there are no arguments, falls back to the
        // any_state string.
        return if(questStatus.isNullOrEmpty()) getString(R.string.any_state)
        else questStatus
    }

    override fun createLabel(text: String, groupView: ViewGroup, textSpSize: Int) {
        val view = TextView(context)
        // The view is added first so the parent creates its layout params. The cast below then
        // requires groupView to be a LinearLayout.
        groupView.addView(view)
        (view.layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = dip(15)
            view.layoutParams = this
        }
        view.text = text
        view.setTextColor(color = Color.BLACK)
        view.textSize = textSpSize.toFloat()
        view.setLeftPadding(dip(5))
        view.setRightPadding(dip(5))
    }

    override fun createButton(text: String, groupView: ViewGroup, textSpSize: Int, callback: ((View)->Unit)?, titleEmitter: Observable<String>?): TextView {
        val view = TextView(context)
        groupView.addView(view)
        (view.layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = dip(5)
            bottomMargin = dip(20)
            view.layoutParams = this
        }
        view.text = text
        view.setTextColor(color = ContextCompat.getColor(view.context, R.color.colorAccent))
        view.textSize = textSpSize.toFloat()
        view.setLeftPadding(dip(5))
        view.setRightPadding(dip(5))
        callback?.let { view.setOnClickListener(it) }
        // Each emitted string replaces the text, and the subscription is collected in
        // compositeDisposable.
        titleEmitter?.let {
            compositeDisposable.add(it.subscribe { view.text = it })
        }
        return view
    }

    /**
     * This does nothing if the button has not been created yet.
     */
    override fun onNewQuestStateTitle(title: String) {
        questStatusFilterButton?.text = title
    }
}
