/*
 * Concrete, unchanged subclass that makes AbstractQuestViewModel instantiable here.
 */
package pl.norririo.treespot.application_quest.screen.quest

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel

class QuestViewModel : AbstractQuestViewModel()
