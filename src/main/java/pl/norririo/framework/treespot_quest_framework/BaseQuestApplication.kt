/*
 * Requires the implementing application to expose the quest settings object that quest framework
 * code reads.
 */
package pl.norririo.framework.treespot_quest_framework

import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

interface BaseQuestApplication {

    val questSettings: AbstractQuestSettings
}
