/*
 * Binds one quest game to a list row: the name, the game's picture loaded by id through the
 * application's image manager, and a done icon shown only when hasPlayGame is true.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.treespot.application_quest.R

class QuestGameViewHolder(itemView: View) : BaseViewHolder<QuestGame>(itemView) {

  override fun bind(position: Int, entity: QuestGame) = with(entity) {
    itemView.findViewById<TextView>(R.id.quest_game_name).text = name
    BaseTreespotApplication.imageManager.loadQuestGamePicture(id, itemView.findViewById<ImageView>(R.id.quest_game_image))
    // GONE rather than INVISIBLE, so the icon takes no space in rows for unplayed games.
    itemView.findViewById<ImageView>(R.id.quiz_done_icon).visibility = if (hasPlayGame) View.VISIBLE else View.GONE
  }
}
