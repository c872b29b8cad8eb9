/*
 * Gives the app's audio guide settings by extending the abstract base and choosing the
 * WITHOUT_DIALOG streaming service type.
 */
package pl.norririo.treespot.application_audioguide

import pl.norririo.framework.treespot_audioguide_framework.service.ServiceType
import pl.norririo.framework.treespot_audioguide_framework.settings.AbstractAudioGuideSettings

object AudioGuideSettings : AbstractAudioGuideSettings() {
    override val audioStreamingType: ServiceType = ServiceType.WITHOUT_DIALOG
}
