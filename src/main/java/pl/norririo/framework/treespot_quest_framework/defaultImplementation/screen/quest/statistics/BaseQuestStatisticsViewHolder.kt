/*
 * Binds one QuestPlay to a statistics list row, showing a name read from the play's custom
 * attributes, its score and its elapsed time. Views are looked up once per holder, and any of them
 * may be missing from the layout, so every write is null-safe.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.statistics

import android.view.View
import android.widget.TextView

import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.units_library.time.Second

open class BaseQuestStatisticsViewHolder(itemView: View) : BaseViewHolder<QuestPlay>(itemView) {

    protected open val nameTextView = itemView.findViewById<TextView>(R.id.quest_name)
    protected open val pointsTextView = itemView.findViewById<TextView>(R.id.points)
    protected open val timeTextView = itemView.findViewById<TextView>(R.id.time)

    override fun bind(position: Int, entity: QuestPlay) {
        // The safe cast yields null when the attribute is absent or not a String, leaving the name
        // field empty.
        nameTextView?.text = entity.customAttributes[AbstractQuestStatisticsViewModel.questPlayName] as? String
        pointsTextView?.text = entity.score.toString()
        // The elapsed time is end minus start, printed with the colon formatter.
        val time: Second = entity.timeEnd - entity.timeStart
        timeTextView?.text = time.toString(Second.colonFormatter)
    }

}
