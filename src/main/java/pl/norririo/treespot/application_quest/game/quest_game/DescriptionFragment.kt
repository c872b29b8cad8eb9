/*
 * Concrete quest description panel that supplies only the layout resource,
 * fragment_description_panel, and inherits all behaviour from AbstractQuestDescriptionFragment.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel.AbstractQuestDescriptionFragment
import pl.norririo.treespot.application_quest.R

class DescriptionFragment : AbstractQuestDescriptionFragment() {

    override val layoutId: Int = R.layout.fragment_description_panel

}
