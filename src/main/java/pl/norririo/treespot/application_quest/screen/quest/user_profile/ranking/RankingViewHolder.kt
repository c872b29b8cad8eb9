/*
 * Fills one ranking row with the entity's position number, login and score.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import android.view.View
import android.widget.TextView
import pl.norririo.framework.treespot_quest_framework.entities.ranking.Ranking
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.treespot.application_quest.R

class RankingViewHolder(itemView: View) : BaseViewHolder<Ranking>(itemView) {

    /**
     * Views are looked up again on every bind rather than cached. The number and score are turned
     * into strings with toString before being shown.
     */
    override fun bind(position: Int, entity: Ranking) {
        itemView.findViewById<TextView>(R.id.ranking).text = entity.no.toString()
        itemView.findViewById<TextView>(R.id.user_name).text = entity.login
        itemView.findViewById<TextView>(R.id.score).text = entity.score.toString()
    }

}
