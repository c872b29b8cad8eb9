/*
 * Adapter for quest game rows. Two games count as having the same content when their hasPlayGame
 * flags match; fields such as the name are not compared.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.list

import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

class QuestGameListAdapter(viewHolderManager: ViewHolderManager<QuestGame>) : AutoNotifyRecyclerAdapter<QuestGame>(viewHolderManager) {

  override val compareContent: (QuestGame, QuestGame) -> Boolean = { game1, game2 ->
    game1.hasPlayGame == game2.hasPlayGame
  }
}
