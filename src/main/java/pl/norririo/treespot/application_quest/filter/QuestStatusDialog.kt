/*
 * Dialog that lets the user pick one quest status and turns the choice into a database filter.
 * Each of four text options stores a QuestFilterState, passes the matching display string to
 * questStatusTitleListener and closes the dialog. gatherFilterOptions later reads the stored state
 * and maps it onto conditions over quest_play.time_start and quest_play.time_end.
 */
package pl.norririo.treespot.application_quest.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import pl.norririo.framework.core_treespot_framework.filterAndSort.FilterView
import pl.norririo.library.android_utils_library.ParentFragmentDelegate
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R

class QuestStatusDialog : DialogFragment(), FilterView {

    private val questStatusTitleListener: QuestStateFilterTitleListener by ParentFragmentDelegate()
    /**
     * Starts as ANY, so gatherFilterOptions yields null until an option is tapped. The choice
     * lives only in this field and is not written to the saved-state bundle.
     */
    private var state: QuestFilterState = QuestFilterState.ANY

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_quest_status, container, false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Handlers are attached here rather than in onCreateView, and view is non-null because
        // onCreateView always returns the inflated layout. Each handler sets state before
        // notifying the listener and dismissing.
        view!!.findViewById<TextView>(R.id.any).onClick {
            state = QuestFilterState.ANY
            questStatusTitleListener.onNewQuestStateTitle(getString(R.string.any_state))
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.state_new).onClick {
            state = QuestFilterState.NOT_STARTED
            questStatusTitleListener.onNewQuestStateTitle(getString(R.string.msg_new))
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.state_started).onClick {
            state = QuestFilterState.STARTED
            questStatusTitleListener.onNewQuestStateTitle(getString(R.string.in_progress))
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.state_finished).onClick {
            state = QuestFilterState.FINISHED
            questStatusTitleListener.onNewQuestStateTitle(getString(R.string.finished2))
            dismiss()
        }
    }


    override fun gatherFilterOptions(): FilterOption? {
        // Example: after tapping state_started, this returns time_start not equal to 0 joined by
        // AND with time_end equal to 0. ANY returns null, which adds no condition.
        return when (state) {
            QuestFilterState.NOT_STARTED -> FilterOption.ISNULL("quest_play.time_start")
            QuestFilterState.STARTED -> FilterOption.NEQ("quest_play.time_start", 0)
                    .addAnd(FilterOption.EQ("quest_play.time_end", 0))
            QuestFilterState.FINISHED -> FilterOption.NEQ("quest_play.time_end", 0)
            QuestFilterState.ANY -> null
        }
    }

    enum class QuestFilterState {
        ANY,
        NOT_STARTED,
        STARTED,
        FINISHED
    }


}
