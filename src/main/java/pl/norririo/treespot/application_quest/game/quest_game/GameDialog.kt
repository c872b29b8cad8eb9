/*
 * Game dialog whose only customisation is the fragment it hosts: each call to
 * getGameDialogFragment builds a new QuestGameInsideDialogFragment.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.AbstractGameDialog

class GameDialog : AbstractGameDialog() {
    override fun getGameDialogFragment(): AbstractGameFragment = QuestGameInsideDialogFragment()
}
