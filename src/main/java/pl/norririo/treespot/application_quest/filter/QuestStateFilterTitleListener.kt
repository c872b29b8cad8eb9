/*
 * Receives new quest state titles; FilterFragment implements it to relabel its status button.
 */
package pl.norririo.treespot.application_quest.filter

interface QuestStateFilterTitleListener {
    fun onNewQuestStateTitle(title: String)
}
