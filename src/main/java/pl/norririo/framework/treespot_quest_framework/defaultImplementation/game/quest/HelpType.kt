package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest

/**
 * The help the hint button offers in the current quest state: none, starting without reaching the
 * start, showing the searched game's marker, or running the game without reaching it.
 */
enum class HelpType {
    NONE, MOVE_TO_START, SHOW_MARKER, MOVE_TO_GAME
}
