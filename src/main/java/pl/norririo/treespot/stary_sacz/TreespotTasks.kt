/*
 * Lists the background service tasks this app registers, each paired with an integer. The integers
 * run 100, 80, 70, 60 in listing order.
 */
package pl.norririo.treespot.stary_sacz

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTasks
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants

object TreespotTasks : ServiceTasks {
    override val tasks: List<Pair<ServiceTask, Int>> = listOf(
        TreespotTaskConstants.CREATE_BASE_ROUTER_TASK to 100,
        TreespotTaskConstants.LOAD_GPX_FILES to 80,
        TreespotTaskConstants.DOWNLOAD_GPX_TASK to 70,
        TreespotTaskConstants.UPDATE_DATABASE_TASK to 60
    )
}
