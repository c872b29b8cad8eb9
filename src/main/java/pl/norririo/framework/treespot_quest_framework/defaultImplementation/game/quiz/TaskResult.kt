package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz

/**
 * The outcome of the current task: not answered yet, answered right or wrong, or skipped.
 */
enum class TaskResult {
    NORMAL, SUCCESS, FAIL, SKIPPED
}
