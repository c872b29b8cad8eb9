/*
 * One-shot message telling the view whether a new place's audio was loaded.
 */
package pl.norririo.framework.treespot_audioguide_framework.service

class AudioGuideStreamingViewEffect(val newAudioLoaded: Boolean)
