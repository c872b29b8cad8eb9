/*
 * Binds one level row: it shows the name, shows minValue as text, loads the level picture by id
 * and paints the row gray when it is the user's current level.
 */
package pl.norririo.treespot.application_quest.screen.quest.level

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.treespot.application_quest.R

class QuestLevelViewHolder(itemView: View):BaseViewHolder<QuestLevel>(itemView) {
    override fun bind(position: Int, entity: QuestLevel) {
        itemView.findViewById<TextView>(R.id.level_name).text = entity.name
        itemView.findViewById<TextView>(R.id.games).text = entity.minValue.toString()
        BaseTreespotApplication.imageManager.loadQuestLevelPicture(entity.id, itemView.findViewById(R.id.level_photo))

        // The fragment must have stored this attribute; a missing value makes the non-null cast
        // throw.
        val userLevel : QuestLevel = entity.customAttributes.get(QuestLevelListFragment.userLevel) as QuestLevel

        // Matching is by id, so a copy of the same level still highlights.
        if(userLevel.id == entity.id)
        {
            itemView.setBackgroundColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.gray))
        }
        else itemView.background = null


    }
}
