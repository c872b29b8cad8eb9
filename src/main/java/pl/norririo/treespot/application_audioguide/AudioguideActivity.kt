/*
 * Runs the audio guide screen. On creation it starts the location and beacon services with the
 * order type from the application's audio guide settings, and it stops both when the activity is
 * destroyed. It also watches the streaming view model for new audio, and then either shows a
 * confirmation dialog or starts listening at once, depending on the configured streaming type. The
 * dialog's play callback is wired in when the dialog attaches, so playback from the dialog also
 * goes through the same view model.
 */
package pl.norririo.treespot.application_audioguide

import android.os.Bundle
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.framework.treespot_audioguide_framework.dialog.NewAudioDialog
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.framework.treespot_audioguide_framework.service.ServiceType
import pl.norririo.framework.treespot_audioguide_framework.settings.AbstractAudioGuideSettings
import pl.norririo.framework.treespot_audioguide_framework.settings.AudioguideApplication
import pl.norririo.library.audio_manager_library.service.AudioGuideLocationService
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.beacon_audio_manager_library.AudioGuideBeaconService
import pl.norririo.library.mvvm.architecture.liveData.observeEvent
import pl.norririo.treespot.application_core.BaseTreespotActivity

class AudioguideActivity : BaseTreespotActivity() {

    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this)
    }

    override var dataFragment: AbstractPostFragment = AudioguideFragment()

    override val titleProvider: RxRelay<String> by lazy { TitleProvider.withSimple(R.string.audio_guide) }

    private val settings: AbstractAudioGuideSettings by lazy {
        (application as AudioguideApplication).audioGuideSettings
    }

    /**
     * Tag for the new-audio dialog in the support fragment manager.
     */
    private val newAudioDialog = "newAudioDialog"

    /**
     * The view model is built with the active trip id from the preferences, read when the view
     * model is first created.
     */
    private val audioGuideStreamingViewModel: AudioGuideStreamingViewModel by viewModel(clazz = AudioGuideStreamingViewModel::class) {
        parametersOf(AudioGuidePreferences.activeTripId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AudioGuideLocationService.startService(this, settings.audioGuideOrderType)
        AudioGuideBeaconService.startService(this, settings.audioGuideOrderType)

        audioGuideStreamingViewModel.newAudioEffect.observeEvent(this) {
            // Events that do not report newly loaded audio are ignored.
            if (it.newAudioLoaded) {
                // Any streaming type other than these two leaves new audio unannounced and
                // unplayed.
                when (settings.audioStreamingType) {
                    ServiceType.WITH_DIALOG -> {
                        NewAudioDialog().show(supportFragmentManager, newAudioDialog)
                    }
                    ServiceType.WITHOUT_DIALOG -> {
                        audioGuideStreamingViewModel.startListening()
                    }
                    else -> {
                    }
                }
            }
        }
        // The stream is started only after the new-audio observer has been attached.
        audioGuideStreamingViewModel.start()
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Setting the callback on attach also covers a dialog that the fragment manager
        // re-attaches after the activity is recreated, not only one shown from the observer above.
        when (fragment) {
            is NewAudioDialog -> fragment.playNewAudio = {
                audioGuideStreamingViewModel.startListening()
            }
        }
    }

    /**
     * Stops the same two services that creation started.
     */
    override fun onDestroy() {
        super.onDestroy()
        AudioGuideLocationService.stopService(this)
        AudioGuideBeaconService.stopService(this)
    }

}
