/*
 * List item holder for a quest that fills the shared quest views through BaseQuestBinder and shows
 * a localised label for the quest's play state. A full bind sets everything. A payload bind only
 * refreshes the distance text and the state label.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.list

import android.view.View
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder

open class BaseQuestViewHolder(itemView: View) : BaseViewHolder<Quest>(itemView) {

    /**
     * Nullable because the layout may not contain a state view, and every write to it is skipped
     * in that case.
     */
    protected val stateTextView: TextView? = itemView.findViewById(R.id.quest_state)

    /**
     * Open so that subclasses can supply their own binder for the same item view.
     */
    protected open val questBinder: BaseQuestBinder = BaseQuestBinder(itemView)

    override fun bind(position: Int, entity: Quest) {
        questBinder.bind(entity)
        bindState(entity.state)
    }

    private fun bindState(state: QuestPlay.QuestState) {
        when (state) {
            QuestPlay.QuestState.NOT_STARTED -> stateTextView?.text = BaseTreespotApplication.getString(R.string.msg_new)
            QuestPlay.QuestState.STARTED -> stateTextView?.text = BaseTreespotApplication.getString(R.string.in_progress)
            QuestPlay.QuestState.FINISHED -> stateTextView?.text = BaseTreespotApplication.getString(R.string.finished)
        }
    }

    /**
     * Only the first payload is read. It is expected to be a list with the distance text at index
     * 0 and a QuestState at index 1. An empty distance string leaves the shown distance unchanged.
     * A second element that is not a QuestState leaves the label unchanged.
     */
    override fun bindWithPayload(position: Int, t: Quest, payloads: MutableList<Any>) {
        val list = (payloads[0] as ArrayList<*>)
        val distance = list[0] as String
        if (distance.isNotEmpty()) {
            questBinder.rebindDinstanceFromUser(distance)
        }
        (list[1] as? QuestPlay.QuestState)?.run {
            bindState(this)
        }
    }
}
