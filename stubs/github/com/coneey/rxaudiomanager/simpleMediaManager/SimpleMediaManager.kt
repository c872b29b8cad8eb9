// Stand-in for the audio player library github.com.coneey.rxaudiomanager: loading and playing one
// piece of audio at a time, with its states as an Rx stream.
package github.com.coneey.rxaudiomanager.simpleMediaManager

import github.com.coneey.rxaudiomanager.mediaListener.MediaInfo
import io.reactivex.Observable

interface SimpleMediaManager {
    /**
     * Gives the current state on subscription, then each change.
     */
    val mediaInfoObservable: Observable<MediaInfo>

    fun loadResourceMusic(resourceId: Int)

    /**
     * path: relative to the app's internal files folder.
     */
    fun loadInternalFileMusic(path: String)

    fun loadStreamMusic(url: String)

    /**
     * Plays what was loaded; audio still loading plays once it is ready.
     */
    fun start()

    fun pause()

    /**
     * Plays on only what pause() paused.
     */
    fun resume()

    fun stop()

    /**
     * Releases the player; a later load makes a new one.
     */
    fun finish()
}
