/*
 * A FrameLayout with one button that pauses, resumes or starts a MediaManager according to the
 * last state the manager reported. prepare sets the manager. While the view is attached, it
 * subscribes to mediaInfoObservable to keep mediaState and the icon in step, and it disposes of
 * the subscription on detach. loadOnStart only stores a loader. startPlaying runs the loader once,
 * clears it, then calls start, so later starts play again without loading. Clicks do nothing until
 * prepare was called.
 */
package pl.norririo.library.audio_manager_library.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import github.com.coneey.rxaudiomanager.simpleMediaManager.MediaManager
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.library.audio_manager_library.R

/**
 * A play/pause button over a media manager. The audio is loaded only when playing starts, by the
 * loader that loadOnStart was given last.
 */
class AudioPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val playButton: ImageView
    private var mediaManager: MediaManager? = null
    /**
     * Stays IDLE until the first state arrives. Any state other than PLAYING or PAUSED makes a
     * click call startPlaying.
     */
    private var mediaState = MediaState.IDLE
    private var loader: ((SimpleMediaManager) -> Unit)? = null
    private var stateDisposable: Disposable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_audio_player, this, true)
        playButton = findViewById(R.id.audio_player_button)
        playButton.setOnClickListener {
            when (mediaState) {
                // With no manager prepared, pause and resume are skipped.
                MediaState.PLAYING -> mediaManager?.pause()
                MediaState.PAUSED -> mediaManager?.resume()
                else -> startPlaying()
            }
        }
    }

    fun prepare(mediaManager: MediaManager) {
        this.mediaManager = mediaManager
        // When the view is not attached, onAttachedToWindow subscribes later.
        if (isAttachedToWindow) followState()
    }

    fun loadOnStart(loader: (SimpleMediaManager) -> Unit) {
        this.loader = loader
    }

    /**
     * Loads the first sound: its downloaded copy if there is one, else its stream from the server.
     */
    fun loadOnStart(multimediaList: List<Multimedia>) = loadOnStart { manager ->
        val id = multimediaList.first().id
        // The downloaded copy is named after the first item's id, for example "7.mp3" for id 7.
        // first() throws when the list is empty.
        val fileName = "$id.mp3"
        if (BaseTreespotApplication.fileSettings.getFileProvider(FileType.AUDIO).exists(fileName)) {
            manager.loadInternalFileMusic(FileType.AUDIO.directoryName + '/' + fileName)
        } else {
            // The stream address is baseUrl + "/media/get/" + id.
            manager.loadStreamMusic(BaseTreespotApplication.manager.baseUrl + "/media/get/" + id)
        }
    }

    /**
     * Loads what loadOnStart gave, if not loaded yet, and plays it.
     */
    fun startPlaying() {
        // Without a manager, nothing happens and the loader is kept for a later call.
        val manager = mediaManager ?: return
        loader?.let {
            // The loader is cleared before it runs, so a second start never loads the audio again.
            loader = null
            it(manager)
        }
        // start is called on every call, loaded now or before.
        manager.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mediaManager != null) followState()
    }

    override fun onDetachedFromWindow() {
        // Stops state updates to the button while detached. A later attach subscribes again.
        stateDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    private fun followState() {
        // Disposes of the earlier subscription, so calling prepare again or reattaching leaves
        // only one.
        stateDisposable?.dispose()
        stateDisposable = mediaManager?.mediaInfoObservable
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { info ->
                    mediaState = info.state
                    // The icon shows pause only while playing, and play in every other state.
                    playButton.setImageResource(if (info.state == MediaState.PLAYING) R.drawable.audio_player_pause else R.drawable.audio_player_play)
                }
    }
}
