/*
 * Shows the audio-guide points of the active trip on a map, with a bottom panel and with
 * colour-coded markers. Once the view is measured, it embeds the bottom panel, makes a tap on the
 * panel fly the camera to the closest marker, caps the zoom and starts the shared view model. Each
 * state that is neither loading nor in error builds the markers if none exist yet, or else only
 * restyles the rendered ones. The camera is centred only on the first such state. Tapping an info
 * window opens the place detail screen for that item's id.
 */
package pl.norririo.treespot.application_audioguide.map

import android.os.Bundle
import android.view.View

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng

import library.admistad.pl.map_library.CameraUpdate.safeUpdate
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.DefaultIconGenerator

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.map.BaseAudioGuideMapFragment
import pl.norririo.framework.treespot_audioguide_framework.map.marker.MarkerUtils
import pl.norririo.framework.treespot_audioguide_framework.map.panel.AbstractBottomPanelFragment
import pl.norririo.framework.treespot_framework.extensions.putItemId
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_audioguide.R
import pl.norririo.treespot.application_audioguide.list.AudioListView

class AudioGuideMapFragment : BaseAudioGuideMapFragment<AudioMapItem, AudioGuideViewState<AudioMapItem>, AudioMarker>() {


    /**
     * The view model is shared through Koin with the hosting activity and is built with the trip
     * id read from the preferences when it is first accessed.
     */
    override val audioGuideViewModel: AudioGuideMapViewModel by sharedViewModel {
        parametersOf(AudioGuidePreferences.activeTripId)
    }

    private val bottomPanel: AbstractBottomPanelFragment<AudioListView, AudioGuideViewState<AudioListView>> by lazy { BottomPanelFragment() }
    override val textSize: Int = 18
    override val infoAdapter: AbstractClusterInfoAdapter<AudioMarker> by lazy { AudioPlaceInfoWindowAdapter(context) }
    override val audioGuideIconGenerator: DefaultIconGenerator<AudioMarker> by lazy { AudioguideIconGenerator(context) }

    override fun onViewMeasured(view: View, savedInstanceState: Bundle?) {
        super.onViewMeasured(view, savedInstanceState)
        // The panel is swapped into its container with replace before the tap listener is attached
        // to that same container.
        childFragmentManager.beginTransaction().replace(R.id.bottom_panel, bottomPanel).commit()
        // Tapping the bottom panel moves the camera to the closest marker
        (this.view?.findViewById<View>(R.id.bottom_panel) as View).onClick {
            // If no marker is flagged closest, for example because the list is empty, the tap does
            // nothing.
            val closestMarker = poiCreator.items.firstOrNull { it.closest } ?: return@onClick
            mapView.runOnMap {
                val newPosition = LatLng(closestMarker.getLatitude(), closestMarker.getLongitude())
                // Builds a camera move to zoom 15 centred on the closest marker's coordinates.
                val cameraUpdate = BaseTreespotApplication.cameraUpdateCreator.getCameraUpdate(15f, newPosition)
                it.safeUpdate(cameraUpdate, true)
            }
        }
        mapView.runOnMap {
            it.setMaxZoomPreference(19f)
        }

        // Started last, so that the panel and the map settings are in place before states arrive.
        audioGuideViewModel.start()
    }

    /**
     * Stays false until the first usable state, so that later updates, such as visited flags
     * changing, do not pull the camera away from where the user has panned.
     */
    private var wasCameraCentered = false
    override fun onNewAudioGuideResponse(audioGuideViewState: AudioGuideViewState<AudioMapItem>) {
        // Loading and error states are skipped, which leaves the markers already drawn untouched.
        if (!audioGuideViewState.isLoading && !audioGuideViewState.showError) {
            with(audioGuideViewState.content) {
                updateMarkers(this)
                showEmptyLayout(this)
                if (!wasCameraCentered) {
                    centerCamera(this)
                    wasCameraCentered = true
                }
            }
        }
    }


    /**
     * While the marker list is empty a new list is built. After that, later states only restyle
     * existing markers, so items not already placed are not added.
     */
    override fun updateMarkers(audioItems: List<AudioMapItem>) = if (poiCreator.items.isEmpty()) createMarkers(audioItems) else updateMarkersIcons(audioItems)


    private fun createMarkers(audioItems: List<AudioMapItem>) {
        // The position of each item in the incoming list is passed to its marker as the index.
        poiCreator.items = audioItems.mapIndexed { index, item ->
            AudioMarker(item.itemId, item.name, item.longitude, item.latitude, index, item.isVisited, item.isClosest)
        }
    }

    private fun updateMarkersIcons(audioItems: List<AudioMapItem>) {
        poiCreator.runOnClusterManager {
            // Only clusters that currently have a rendered marker are visited. The first item of
            // each cluster supplies the id that is looked up.
            val markers = it.mRenderer.mMarkers.keys
            for (cluster in markers) {
                val marker = cluster.items.first()
                val id = marker.itemId
                // A marker whose id is absent from the new list keeps its previous flags and icon.
                val foundItem = audioItems.firstOrNull { it.itemId == id } ?: continue
                marker.visited = foundItem.isVisited
                marker.closest = foundItem.isClosest
                // Visited takes priority over closest, so a visited item that is also the closest
                // still gets the visited icon.
                val markerBitmap = when {
                    marker.visited -> createVisitedMarkerBitmap()
                    marker.closest -> createClosestMarkerBitmap()
                    else -> createNormalMarkerBitmap()
                }
                // The safe call skips a cluster whose rendered marker is gone by the time it is
                // reached.
                it.mRenderer.mMarkers[cluster]?.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
            }
        }
    }

    private fun createNormalMarkerBitmap() = MarkerUtils.createMarkerOption(context, R.drawable.audio_marker_normal)
    private fun createVisitedMarkerBitmap() = MarkerUtils.createMarkerOption(context, R.drawable.audio_marker_visited)
    private fun createClosestMarkerBitmap() = MarkerUtils.createMarkerOption(context, R.drawable.audio_marker_closest)


    /**
     * Navigates by action tag and passes only the item id in the bundle.
     */
    override fun onInfoWindowClick(itemId: Int) {
        val bundle = Bundle()
        bundle.putItemId(itemId)
        BaseTreespotApplication.projectNavigator(context, PLACE_DETAIL_ACTION_TAG, bundle)
    }

    companion object {
        val PLACE_DETAIL_ACTION_TAG = ActionTag("PlaceDetailActionTag")
    }
}
