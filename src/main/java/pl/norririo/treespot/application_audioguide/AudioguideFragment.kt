/*
 * Shows the audioguide screen on top of BaseAudioguideFragment, supplying its adapter and wiring
 * the toolbar buttons. The restart button opens a ResetDialog, and when that dialog attaches as a
 * child, onAttachFragment hands it the reset callback. Both view models are obtained through
 * Koin's sharedViewModel, so they are scoped to the host activity and shared with other fragments
 * there. Each receives the active trip id as its parameter.
 */
package pl.norririo.treespot.application_audioguide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseActivity
import pl.norririo.framework.treespot_audioguide_framework.BaseAudioguideAdapter
import pl.norririo.framework.treespot_audioguide_framework.BaseAudioguideFragment
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapViewModel

class AudioguideFragment : BaseAudioguideFragment() {

    /**
     * Tag under which the reset dialog is added to childFragmentManager.
     */
    private val resetDialog: String = "resetDialog"

    /**
     * Lazy, so childFragmentManager is read only when the base class first asks for the adapter.
     */
    override val audioGuideAdapter: BaseAudioguideAdapter by lazy {
        AudioguideAdapter(childFragmentManager)
    }
    private val audioGuideStreamingViewModel by sharedViewModel<AudioGuideStreamingViewModel> { parametersOf(AudioGuidePreferences.activeTripId) }
    private val audioGuideViewModel by sharedViewModel<AudioGuideMapViewModel> { parametersOf(AudioGuidePreferences.activeTripId) }

    /**
     * This runs after the view has been created, so view is set here. The listeners are bound
     * again on every restore.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        view!!.apply {
            findViewById<ImageView>(R.id.toolbar_menu_button).onClick {
                (activity as? AbstractBaseActivity)?.onMenuPressed()
            }
            findViewById<ImageView>(R.id.toolbar_back_button).onClick {
                (activity as? AbstractBaseActivity)?.onBackPressed()
            }
            findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.audio_guide)
            findViewById<ImageView>(R.id.toolbar_restart_button).onClick {
                // The callback is not passed here. onAttachFragment sets it when the dialog
                // attaches.
                ResetDialog().show(childFragmentManager, resetDialog)
            }
        }
    }

    /**
     * This runs on every child attach, including a ResetDialog the fragment manager restores after
     * recreation. The callback lives only in memory, so it is assigned again each time.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        if (childFragment is ResetDialog) {
            with(childFragment) {
                // Playback stops first, then the trip history is cleared, then the streaming state
                // resets.
                resetAudioguide = {
                    audioGuideStreamingViewModel.mediaManager.stop()
                    audioGuideViewModel.resetAudioGuideHistory(AudioGuidePreferences.activeTripId)
                    audioGuideStreamingViewModel.resetState()
                }
            }
        }
    }
}
