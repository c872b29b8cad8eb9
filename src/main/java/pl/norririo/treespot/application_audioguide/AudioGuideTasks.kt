/*
 * Exposes the audio guide background tasks through the ServiceTasks contract, each paired with an
 * integer.
 */
package pl.norririo.treespot.application_audioguide

import pl.norririo.framework.core_treespot_framework.tasks.ServiceTasks
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioguideTaskConstants

object AudioGuideTasks : ServiceTasks {
    /**
     * Holds one entry: the beacon-from-places loading task paired with 50.
     */
    override val tasks: List<Pair<AudioguideTaskConstants, Int>> =
        listOf(AudioguideTaskConstants.LOAD_WITH_BEACON_FROM_PLACES_TASK to 50)
}
