/*
 * Contract for an application object that supplies its audio guide settings.
 */
package pl.norririo.framework.treespot_audioguide_framework.settings

interface AudioguideApplication {

    val audioGuideSettings: AbstractAudioGuideSettings
}
