/*
 * Base audio guide configuration for subclasses to override. By default the streaming type is
 * ServiceType.WITHOUT_DIALOG and the guide mode is AudioguideMode.WITHOUT_ORDER.
 */
package pl.norririo.framework.treespot_audioguide_framework.settings

import pl.norririo.framework.treespot_audioguide_framework.service.ServiceType
import pl.norririo.library.audio_manager_library.service.AudioguideMode

abstract class AbstractAudioGuideSettings {

    open val audioStreamingType: ServiceType = ServiceType.WITHOUT_DIALOG
    open val audioGuideOrderType: AudioguideMode = AudioguideMode.WITHOUT_ORDER
}
