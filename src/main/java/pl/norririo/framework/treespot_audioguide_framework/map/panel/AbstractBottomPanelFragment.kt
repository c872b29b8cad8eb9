/*
 * Binds a bottom panel to the audio guide view models. Once view state is restored, it wires the
 * player widget to the shared media manager and forwards non-null view states to the subclass. It
 * also swaps between the place and player layouts as the streaming state moves through normal,
 * preparing and listening. Playback completion and the close button both go through resetManager,
 * which stops the media and then resets the streaming state.
 */
package pl.norririo.framework.treespot_audioguide_framework.map.panel

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import github.com.coneey.rxaudiomanager.mediaListener.MediaState

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideState
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.library.audio_manager_library.player.AudioPlayer
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.treespotaudioguide.R

abstract class AbstractBottomPanelFragment<T, P> :
        ArgumentProcessorFragment() {

    /**
     * Subclasses supply these view models and both layouts. playerLayout must contain an
     * AudioPlayer with id player, because the casts below rely on it.
     */
    abstract val audioGuideViewModel: AudioGuideLogicViewModel<P>

    abstract val audioGuideStreamingViewModel: AudioGuideStreamingViewModel

    abstract val playerLayout: View
    abstract val placeLayout: View

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        (playerLayout.findViewById(R.id.player) as AudioPlayer).prepare(audioGuideStreamingViewModel.mediaManager)

        audioGuideViewModel.viewStateData.observeSkipNull(viewLifecycleOwner, ::onNewAudioGuideResponse)

        // NORMAL and LISTENING each show one layout and hide the other. PREPARING leaves
        // visibility unchanged and only queues the loading.
        audioGuideStreamingViewModel.audioGuideState.observe(viewLifecycleOwner, Observer { audioGuideState ->
            when (audioGuideState) {
                AudioGuideState.NORMAL -> {
                    playerLayout.visibility = View.GONE
                    placeLayout.visibility = View.VISIBLE
                }
                is AudioGuideState.PREPARING -> {
                    (playerLayout.findViewById(R.id.player) as AudioPlayer).loadOnStart {
                        // Takes the last path segment as the local file name, e.g. a url ending in
                        // /tracks/abc yields abc and then abc.mp3.
                        val fileNameWithoutExtension = audioGuideState.url.split("/").last()
                        val fileProvider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.AUDIO)

                        val fullAudioFileName = "$fileNameWithoutExtension.mp3"
                        // A stored copy in the audio directory is preferred over streaming the
                        // same url.
                        if (fileProvider.exists(fullAudioFileName)) {
                            it.loadInternalFileMusic(FileType.AUDIO.directoryName + '/' + fullAudioFileName)
                        } else {
                            it.loadStreamMusic(audioGuideState.url)
                        }
                    }
                }
                AudioGuideState.LISTENING -> {
                    placeLayout.visibility = View.GONE
                    playerLayout.visibility = View.VISIBLE
                    (playerLayout.findViewById(R.id.player) as AudioPlayer).startPlaying()
                }
            }
        })


        // Finishing playback resets the same way as the close button does; errors are only
        // printed.
        compositeDisposable.add(audioGuideStreamingViewModel.mediaManager.mediaInfoObservable
                .subscribe({ info ->
                    if (info.state == MediaState.COMPLETED) {
                        resetManager()
                    }
                }, { it.printStackTrace() })
        )

        view?.findViewById<View>(R.id.close_button)?.onClick {
            resetManager()
        }
    }

    /**
     * Pauses playback whenever the fragment leaves the foreground, so audio does not keep playing
     * behind other screens.
     */
    override fun onPause() {
        super.onPause()
        audioGuideStreamingViewModel.mediaManager.pause()
    }

    /**
     * Stops the media before resetting the view model state; both completion and the close button
     * call it.
     */
    private fun resetManager() {
        audioGuideStreamingViewModel.mediaManager.stop()
        audioGuideStreamingViewModel.resetState()
    }

    /**
     * Receives each non-null view state emitted by the logic view model.
     */
    protected abstract fun onNewAudioGuideResponse(audioGuideViewState : P)



}
