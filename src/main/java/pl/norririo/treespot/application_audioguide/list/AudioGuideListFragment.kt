/*
 * Shows the audio guide places of the active trip as a list and opens a place's detail when a row
 * is tapped. The shared view model, created with the active trip id, sends view states to
 * onNewAudioGuideResponse, which toggles the progress indicator and info text and submits rows to
 * a differential adapter. Rows are inflated through the view holder manager, bound by
 * AudioGuideViewHolder and diffed with AudioGuideDiffCallback.
 */
package pl.norririo.treespot.application_audioguide.list

import android.os.Bundle
import android.widget.TextView

import com.wang.avi.AVLoadingIndicatorView

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.list.AbstractAudioGuideListFragment
import pl.norririo.framework.treespot_framework.extensions.putItemId
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.library.lists.recyclerView.system.DifferentialListAdapter
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.treespot.application_audioguide.R
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapFragment

class AudioGuideListFragment :
    AbstractAudioGuideListFragment<AudioListView, AudioGuideViewState<AudioListView>>() {
    /**
     * Scoped to the hosting activity, so other fragments using sharedViewModel get the same
     * instance; the trip id is read only when the model is first created.
     */
    override val audioGuideViewModel: AudioGuideViewModel by sharedViewModel {
        parametersOf(
            AudioGuidePreferences.activeTripId
        )
    }

    override val listViewId: Int = R.id.list
    override val layoutId: Int = R.layout.fragment_audio_guide_list

    override fun onNewAudioGuideResponse(audioGuideViewState: AudioGuideViewState<AudioListView>) {
        // Loading is checked first, so a state that is both loading and failed shows only the
        // progress indicator.
        if (audioGuideViewState.isLoading) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.progress).showView()
            requireView().findViewById<TextView>(R.id.info_text).hideView()
        } else if (audioGuideViewState.showError) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.progress).hideView()
            requireView().findViewById<TextView>(R.id.info_text).apply {
                showView()
                text = getString(R.string.error_occurred)
            }
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.progress).hideView()
            // An empty result shows the message and clears the rows shown before.
            if (audioGuideViewState.content.isEmpty()) {
                adapter.submitList(emptyList())
                requireView().findViewById<TextView>(R.id.info_text).apply {
                    showView()
                    text = getString(R.string.audioguide_is_empty)
                }
            } else {
                requireView().findViewById<TextView>(R.id.info_text).hideView()
                // A fresh copy is submitted, so the adapter holds its own list rather than the
                // view state's.
                adapter.submitList(audioGuideViewState.content.toMutableList())
            }
        }
    }

    /**
     * Lazy, so rowLayout, declared below, already holds its value when the first row is inflated;
     * attachToRoot is false because the list attaches the row itself.
     */
    override val viewHolderManager: ViewHolderManager<AudioListView> by lazy {
        BaseViewHolderManager<AudioListView> { parent ->
            AudioGuideViewHolder(
                layoutInflater.inflate(
                    rowLayout,
                    parent,
                    false
                )
            )
        }
    }
    private var rowLayout: Int = R.layout.row_audioguide

    override fun createAdapter(): DifferentialListAdapter<AudioListView> =
        DifferentialListAdapter<AudioListView>(viewHolderManager, AudioGuideDiffCallback()).apply {
            // Tapping a row puts that row's item id into a bundle and asks the project navigator
            // to open the place detail action.
            setOnViewClicked { id, view, simpleItem ->
                val bundle = Bundle().apply {
                    putItemId(simpleItem.itemId)
                }
                BaseTreespotApplication.projectNavigator.invoke(
                    context,
                    AudioGuideMapFragment.PLACE_DETAIL_ACTION_TAG,
                    bundle
                )
            }
        }
}
