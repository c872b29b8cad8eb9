/*
 * Drives the audio guide for one trip. doStart posts NORMAL and subscribes to the trip's stream of
 * new audio places. Each place whose id differs from the last one handled is saved as visited and
 * made the trip's current place. It is then published as a PREPARING state plus a one-shot
 * new-audio effect, all inside a coroutine. The view moves the state to LISTENING with
 * startListening and back to NORMAL with resetState. resetState also forgets the last place, so
 * the same place can be handled again.
 */
package pl.norririo.framework.treespot_audioguide_framework.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.serviceMediaManager.ServiceMediaManager
import kotlinx.coroutines.launch
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.liveData.postEvent
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel

class AudioGuideStreamingViewModel(
        private val tripId: Int,
        private val audioGuideManager: AudioguideManager
) : CoroutineViewModel() {

    /**
     * Last place handled, used to skip repeat emissions; only resetState clears it back to null.
     */
    private var lastAudioPlace: AudioPlace? = null

    private val mutableAudioGuideState = MutableLiveData<AudioGuideState>()
    val audioGuideState = mutableAudioGuideState

    private val mutableNewAudioEffect = MutableLiveData<LifecycledObject<AudioGuideStreamingViewEffect>>()
    val newAudioEffect: LiveData<LifecycledObject<AudioGuideStreamingViewEffect>> = mutableNewAudioEffect

    /**
     * Built on first access from the application object.
     */
    val mediaManager: ServiceMediaManager by lazy {
        MediaManagerFactory.getServiceMediaManager(BaseTreespotApplication.application)
    }

    override fun doStart() {
        mutableAudioGuideState.postValue(AudioGuideState.NORMAL)

        startObserving(tripId)
    }

    private fun startObserving(tripId: Int) {
        // The observer is bound to this view model as its lifecycle owner. A fresh
        // ActiveTripManager is built here and again in each launched coroutine.
        audioGuideManager.ActiveTripManager(tripId).observeNewAudioPlace().observe(this, object : Observer<AudioPlace>{

            override fun onChanged(audioPlace: AudioPlace?) {

                audioPlace?.let {
                    if (!audioPlacesAreEqual(lastAudioPlace, audioPlace)) {
                        // update last received audio place, before the calls below let another emission in
                        lastAudioPlace = audioPlace
                        // The steps run in order inside this coroutine, so PREPARING and the
                        // effect are posted only after the visited-place write and the trip move
                        // return. A null uri is posted as an empty string.
                        launch {
                            // save visited place to the database
                            audioGuideManager.Database().addVisitedPlace(tripId, audioPlace.itemId)

                            // get trip manager
                            val activeTripManager = audioGuideManager.ActiveTripManager(tripId)

                            // move the active trip to this place
                            activeTripManager.moveToTheNext(audioPlace.itemId, false)

                            // update state to preparing
                            mutableAudioGuideState.postValue(AudioGuideState.PREPARING(audioPlace.itemId, audioPlace.uri ?: "", audioPlace.name))

                            // notify the view that a new audio was loaded
                            postEvent(mutableNewAudioEffect, AudioGuideStreamingViewEffect(newAudioLoaded = true))
                        }
                    }
                }
            }
        })
    }

    /**
     * Only ids are compared. With no previous place the left side is null, so a place with a
     * non-null id counts as new.
     */
    private fun audioPlacesAreEqual(oldAudioPlace: AudioPlace?, newAudioPlace: AudioPlace): Boolean = oldAudioPlace?.id == newAudioPlace.id

    fun startListening() {
        mutableAudioGuideState.postValue(AudioGuideState.LISTENING)
    }

    /**
     * Clearing lastAudioPlace lets the next emission of the same place be processed again.
     */
    fun resetState() {
        mutableAudioGuideState.postValue(AudioGuideState.NORMAL)
        lastAudioPlace = null
    }
}
