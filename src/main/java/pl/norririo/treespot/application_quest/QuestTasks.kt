/*
 * Registers two quest service tasks by pairing each task constant with an integer: 40 for the
 * database update and 20 for sending quests.
 */
package pl.norririo.treespot.application_quest

import pl.norririo.framework.core_treespot_framework.tasks.ServiceTasks
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants

object QuestTasks: ServiceTasks {
    override val tasks = listOf(QuestTaskConstants.UPDATE_QUEST_DATABASE_TASK to 40, QuestTaskConstants.SEND_QUESTS_TASK to 20)
}
