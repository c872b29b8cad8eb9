/*
 * Supplies an auto-notifying RecyclerView adapter for Quest items, where two quests count as
 * having the same content when their distance from the user and their state both match.
 */
package pl.norririo.treespot.application_quest.screen.quest.list

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

class QuestAutoNotifyAdapter(viewHolderManager: ViewHolderManager<Quest>) :
    AutoNotifyRecyclerAdapter<Quest>(viewHolderManager) {

    override val compareContent: (Quest, Quest) -> Boolean = { old, new ->
        old.distanceFromUser == new.distanceFromUser
                && old.state == new.state
    }

    /**
     * The payload holds only the new distance and state, the same two fields that compareContent
     * checks.
     */
    override val payloadCreator: (Quest, Quest) -> Any = { _, new ->
        mutableListOf(new.distanceFromUser, new.state)
    }

}
