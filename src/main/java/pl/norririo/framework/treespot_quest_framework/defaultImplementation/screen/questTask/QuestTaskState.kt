/*
 * The three states a quest task can be in: normal, success or fail.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask

enum class QuestTaskState {
    NORMAL,
    SUCCESS,
    FAIL
}
