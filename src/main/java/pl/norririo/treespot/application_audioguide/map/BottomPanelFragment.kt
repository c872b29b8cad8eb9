/*
 * Shows the active trip's audio guide state in a bottom panel: a progress view while loading, a
 * message for an error, an empty guide or a finished tour, or else the nearest unvisited point,
 * bound through AudioGuideBinder. Both view models are shared with the host activity and created
 * with the active trip id from AudioGuidePreferences as a parameter. Every view field is a getter
 * that searches the current view on each use, so all of them need the fragment's view to exist.
 */
package pl.norririo.treespot.application_audioguide.map

import android.view.View
import android.widget.TextView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.map.panel.AbstractBottomPanelFragment
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.view_utils_library.setVisibilityBoolean
import pl.norririo.treespot.application_audioguide.R
import pl.norririo.treespot.application_audioguide.list.AudioGuideBinder
import pl.norririo.treespot.application_audioguide.list.AudioGuideViewModel
import pl.norririo.treespot.application_audioguide.list.AudioListView

class BottomPanelFragment :
    AbstractBottomPanelFragment<AudioListView, AudioGuideViewState<AudioListView>>(){

    override val layoutId: Int = R.layout.bottom_panel_layout

    override val audioGuideViewModel: AudioGuideViewModel by sharedViewModel {
        parametersOf(AudioGuidePreferences.activeTripId)
    }

    override val audioGuideStreamingViewModel: AudioGuideStreamingViewModel by sharedViewModel {
        parametersOf(AudioGuidePreferences.activeTripId)
    }

    /**
     * Each access calls requireView, which throws IllegalStateException when the fragment has no
     * view.
     */
    override val placeLayout: View get() = requireView().findViewById<View>(R.id.place_layout)
    override val playerLayout: View get() = requireView().findViewById<View>(R.id.player_layout)
    private val progress: View get() = requireView().findViewById(R.id.progress)
    private val infoText: TextView get() = requireView().findViewById(R.id.info_text)

    /**
     * Built on each bind over the current view; throws if the fragment has no view at that moment.
     */
    private val binder: AudioGuideBinder get() = AudioGuideBinder(view!!)

    override fun onNewAudioGuideResponse(audioGuideViewState: AudioGuideViewState<AudioListView>) {
        when {
            // Loading is checked first, so a state that is both loading and in error shows only
            // the progress view. This branch leaves infoText and any bound point as they were.
            audioGuideViewState.isLoading -> {
                progress.setVisibilityBoolean(true)
            }
            audioGuideViewState.showError -> {
                progress.setVisibilityBoolean(false)
                infoText.setVisibilityBoolean(true)
                infoText.text = getString(R.string.error_occurred)
            }
            else -> {
                progress.setVisibilityBoolean(false)

                // The points are ranked by the integer value of their distance, and sortedBy is
                // stable, so points with equal values keep their list order.
                if (audioGuideViewState.content.isEmpty()) {
                    infoText.setVisibilityBoolean(true)
                    infoText.text = getString(R.string.audioguide_is_empty)
                } else {

                    // Show the nearest point that has not been visited yet
                    audioGuideViewState.content
                        .filter { !it.isVisited }
                        .sortedBy { it.distanceFromUser.toInt() }
                        .firstOrNull()?.apply {

                            infoText.setVisibilityBoolean(false)
                            // The binder only shows this point; nothing here marks it as visited.
                            binder.bind(this)

                        } ?: run {
                            // Reached when every point is visited. The apply block returns its
                            // non-null receiver, so it never falls through to here.
                            infoText.setVisibilityBoolean(true)
                            infoText.text = getString(R.string.end)
                        }
                }
            }
        }
    }
}
