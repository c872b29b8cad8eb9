/*
 * Sealed set of audio guide states: idle, preparing one place's audio with its id, url and name,
 * or listening.
 */
package pl.norririo.framework.treespot_audioguide_framework.service

sealed class AudioGuideState {

    object NORMAL : AudioGuideState()

    class PREPARING(
            val itemId: Int,
            val url: String,
            val name: String
    ) : AudioGuideState()

    object LISTENING : AudioGuideState()
}
