/*
 * Shows the quest list screen on top of an abstract quest list fragment. It takes its view model
 * from the host activity and maps each quest list model emission to a response state. Rows are
 * inflated with a binder that restyles the distance text. Overrides decide how a quest copy takes
 * a new distance, request a scroll to top after the first population, and reset sorting to
 * distance whenever view state is restored.
 */
package pl.norririo.treespot.application_quest.screen.quest.list

import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import io.reactivex.Observable

import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.list.AbstractQuestListFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.list.BaseQuestViewHolder
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestComparator
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.state.ResponseState
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.QuestViewModel
import pl.norririo.treespot.application_quest.screen.quest.detail.QuestDetailActivity

class QuestListFragment : AbstractQuestListFragment() {

    override val viewModel: AbstractQuestViewModel by lazy {
        // Scoped to the activity so its fragments share one QuestViewModel; the lazy call throws
        // if first read while the fragment has no activity.
        ViewModelProviders.of(activity!!).get(QuestViewModel::class.java)
    }

    override val questDetailActivityClass: Class<out AppCompatActivity> = QuestDetailActivity::class.java

    /**
     * Read on every row inflation, so a change affects only rows created later.
     */
    private var rowLayout = R.layout.row_quest

    override val viewHolderManager: BaseViewHolderManager<Quest> by lazy {
        BaseViewHolderManager { group ->
            val view = layoutInflater.inflate(rowLayout, group, false)
            object : BaseQuestViewHolder(view) {

                override val questBinder: BaseQuestBinder = object : BaseQuestBinder(itemView) {
                    override fun customizeDistanceFromUser(textView: TextView) {
                        super.customizeDistanceFromUser(textView)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                        // Uses the fragment's context to resolve the color.
                        textView.setTextColor(ContextCompat.getColor(this@QuestListFragment.context, R.color.baseFontColor))
                    }
                }

            }
        }
    }

    override val stateEmitter: Observable<ResponseState> by lazy { viewModel.questListModelEmitter.map { it.toState() } }

    override val reloadOnResume: Boolean = true

    override fun copyWithNewDistance(entity: Quest, newDistance: String, newNumberDistance: Long): Quest =
        entity.copy(distanceFromUser = newDistance, numberDistanceFromUser = newNumberDistance).apply {
            this.state = entity.state
        }

    private var firstTime = true

    override fun createAdapter(): AutoNotifyRecyclerAdapter<Quest> =
        QuestAutoNotifyAdapter(viewHolderManager)

    override fun onListPopulateFinish() {
        super.onListPopulateFinish()
        // Only the first finished population sets SCROLL_TO_TOP; later reloads, for example on
        // resume, leave the tag as it is.
        if (firstTime) {
            currentListTag = ScreenModelTag.SCROLL_TO_TOP
            firstTime = false
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Emits a one-element list on every restore, for example after rotation, so the picked
        // sort returns to distance only.
        filterViewModel.pickedCollectionSortSubject
            .onNext(listOf(QuestComparator.distanceComparator.createCollectionSortOption()))
    }
}
