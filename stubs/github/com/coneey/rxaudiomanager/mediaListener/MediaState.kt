// Stand-in for the audio player library github.com.coneey.rxaudiomanager: the states a media
// manager goes through.
package github.com.coneey.rxaudiomanager.mediaListener

enum class MediaState {
    IDLE,
    LOADING,
    PREPARED,
    PLAYING,
    PAUSED,
    STOPPED,
    COMPLETED,
    ERROR
}
