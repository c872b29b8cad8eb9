// Stand-in for the audio player library github.com.coneey.rxaudiomanager: a SimpleMediaManager that
// hands the playing on to android.media.MediaPlayer.
package github.com.coneey.rxaudiomanager.simpleMediaManager

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import github.com.coneey.rxaudiomanager.mediaListener.MediaInfo
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File

open class MediaManager(private val context: Context) : SimpleMediaManager {

    private val mediaInfoSubject = BehaviorSubject.createDefault(MediaInfo(MediaState.IDLE))
    override val mediaInfoObservable: Observable<MediaInfo> = mediaInfoSubject

    private val state get() = mediaInfoSubject.value!!.state
    private var player: MediaPlayer? = null
    private var startWhenPrepared = false

    override fun loadResourceMusic(resourceId: Int) =
        load(true) { it.setDataSource(context, Uri.parse("android.resource://${context.packageName}/$resourceId")) }

    override fun loadInternalFileMusic(path: String) = load(true) { it.setDataSource(File(context.filesDir, path).path) }

    override fun loadStreamMusic(url: String) = load(false) { it.setDataSource(url) }

    override fun start() {
        when (state) {
            MediaState.PREPARED, MediaState.PAUSED, MediaState.COMPLETED -> play()
            MediaState.LOADING -> startWhenPrepared = true
            else -> Unit
        }
    }

    override fun pause() {
        startWhenPrepared = false
        if (state == MediaState.PLAYING) {
            player?.pause()
            setState(MediaState.PAUSED)
        }
    }

    override fun resume() {
        if (state == MediaState.PAUSED) play()
    }

    override fun stop() {
        startWhenPrepared = false
        player?.reset()
        setState(MediaState.STOPPED)
    }

    override fun finish() {
        startWhenPrepared = false
        player?.release()
        player = null
        setState(MediaState.IDLE)
    }

    private fun load(prepareNow: Boolean, setSource: (MediaPlayer) -> Unit) {
        startWhenPrepared = false
        val mediaPlayer = player ?: createPlayer()
        mediaPlayer.reset()
        setState(MediaState.LOADING)
        try {
            setSource(mediaPlayer)
            if (prepareNow) {
                mediaPlayer.prepare()
                setState(MediaState.PREPARED)
            } else {
                mediaPlayer.prepareAsync()
            }
        } catch (e: Exception) {
            // MediaPlayer reports a source it can't open or read by throwing.
            setState(MediaState.ERROR)
        }
    }

    private fun createPlayer() = MediaPlayer().also { mediaPlayer ->
        mediaPlayer.setOnPreparedListener {
            setState(MediaState.PREPARED)
            if (startWhenPrepared) play()
        }
        mediaPlayer.setOnCompletionListener { setState(MediaState.COMPLETED) }
        mediaPlayer.setOnErrorListener { _, _, _ ->
            setState(MediaState.ERROR)
            true
        }
        player = mediaPlayer
    }

    private fun play() {
        startWhenPrepared = false
        player?.start()
        setState(MediaState.PLAYING)
    }

    private fun setState(state: MediaState) = mediaInfoSubject.onNext(MediaInfo(state))
}
