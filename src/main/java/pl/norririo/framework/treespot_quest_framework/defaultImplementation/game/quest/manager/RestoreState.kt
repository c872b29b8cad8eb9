package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager

/**
 * Where a quest continues: from its start, or at the game of this index in the quest's games.
 */
sealed class RestoreState {
    object BEGINNING : RestoreState()
    class GAME(val position: Int) : RestoreState()
}
