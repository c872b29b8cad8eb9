// Stand-in for the audio player library github.com.coneey.rxaudiomanager: what a media manager
// reports on its stream.
package github.com.coneey.rxaudiomanager.mediaListener

data class MediaInfo(val state: MediaState)
