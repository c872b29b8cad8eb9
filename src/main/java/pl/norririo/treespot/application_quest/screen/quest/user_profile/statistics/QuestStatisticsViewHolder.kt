/*
 * Statistics row holder that extends the base binding with a logo, shown only when
 * QuestPasswordManager reports the play's password as filled.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.statistics

import android.view.View
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.statistics.BaseQuestStatisticsViewHolder
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.treespot.application_quest.R

class QuestStatisticsViewHolder(itemView: View) : BaseQuestStatisticsViewHolder(itemView) {
    /**
     * The lookup may return null; rows whose layout lacks R.id.logo still bind, and the visibility
     * updates are skipped.
     */
    private val logo = itemView.findViewById<View>(R.id.logo)

    override fun bind(position: Int, entity: QuestPlay) {
        super.bind(position, entity)
        if (QuestPasswordManager.isPasswordFilled(entity.password)) {
            logo?.visibility = View.VISIBLE
        } else {
            logo?.visibility = View.GONE
        }
    }
}
