/*
 * Provides the shared base for audio-guide map screens: subclasses supply the view model, marker
 * icon generator, info adapter, marker updates and view-state handling. When the view is created,
 * it turns on the my-location layer once location permission is reported as granted. It also
 * pushes user locations into the view model, skipping consecutive fixes that `isTheSameLocation`
 * treats as equal; location errors are dropped. After state restore it calls `onMapContentReady`
 * and then forwards each view state from the view model to `onNewAudioGuideResponse`. Subclasses
 * call `showEmptyLayout` and `centerCamera` to toggle panels and frame the markers.
 */
package pl.norririo.framework.treespot_audioguide_framework.map

import android.annotation.SuppressLint
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import library.admistad.pl.map_library.CameraUpdate.safeUpdate
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.DefaultIconGenerator
import library.admistad.pl.map_library.Clustering.IconGenerator
import library.admistad.pl.map_library.Clustering.IconStyle
import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.core_treespot_framework.baseFragment.AbstractMapFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideClusterItem
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.framework.treespot_audioguide_framework.settings.AudioguideApplication
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.treespot.extensions_rx.subscribeOrThrow
import pl.norririo.treespot.treespotaudioguide.R

/*
 * Base class for audio guide map fragments.
 * Subclasses provide the view model, the icon generator, the info adapter and the method to update the markers.
 */
abstract class BaseAudioGuideMapFragment<T, P, S : AudioGuideClusterItem>
    : AbstractMapFragment() {

    override val layoutId = R.layout.fragment_map
    override val baseMapLayoutId: Int = R.layout.audioguide_map_layout

    protected val audioApplication: AudioguideApplication
        get() = BaseTreespotApplication.application as AudioguideApplication

    abstract val audioGuideViewModel: AudioGuideLogicViewModel<P>
    abstract fun updateMarkers(audioItems: List<T>)
    abstract val audioGuideIconGenerator: DefaultIconGenerator<S>
    abstract val infoAdapter: AbstractClusterInfoAdapter<S>

    protected abstract fun onNewAudioGuideResponse(audioGuideViewState: P)

    /**
     * Fraction of the map's width in portrait, or of its height otherwise, used as the camera
     * padding in `centerCamera`; for example, a 1000 px wide portrait map gives 1000 * 0.2 = 200
     * px.
     */
    open val mapMarginScale: Double = .2
    open val textSize: Int = 20

    /**
     * Default does nothing; `poiCreator` calls it with the `itemId` of the item whose info window
     * was clicked.
     */
    open fun onInfoWindowClick(itemId: Int) {}

    /**
     * Built on first access, which calls `createIconGenerator` and `requireContext`, so the
     * fragment must be attached and `infoAdapter` and `audioGuideIconGenerator` must be ready by
     * then. The marker click listener returns true for every click.
     */
    open val poiCreator: PoiCreator<S> by lazy {
        PoiCreator(
                mapView = mapView,
                context = context,
                infoAdapter = infoAdapter,
                textSize = textSize,
                infoWindowClickListener = { item, _ -> onInfoWindowClick(item.itemId) },
                clickListener = { true },
                iconGenerator = createIconGenerator()
        )
    }

    // Enables the my-location layer when permitted, passes the user location to the View Model
    // and disables the map toolbar
    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The layer is only switched on when `true` is emitted; a later `false` does not switch it
        // off. The subscription is released when the view is destroyed.
        permissionManager.locationPermission.subscribeOrThrow { enabled ->
            if (enabled) mapView.runOnMap {
                // This is reached only after the permission stream reports it granted, which is
                // why the lint check is suppressed on this method.
                it.isMyLocationEnabled = true
            }
        }.releaseOnDestroyView()

        // We get the current user geolocation and pass it to the View Model
        observeUserLocation()
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged { location1, location2 -> location1.isTheSameLocation(location2) }
                .subscribe({ locationState ->
                    audioGuideViewModel.setLocationState(locationState)
                }, {
                    // Location errors are ignored
                }).addTo(compositeDisposable)

        mapView.runOnMap {
            it.uiSettings.isMapToolbarEnabled = false
        }
    }

    // Callback when old fragment state is restored
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Called before the observer is registered, so it runs on every restore ahead of any state
        // delivered below.
        onMapContentReady()
        // Bound to `viewLifecycleOwner`, so states reach `onNewAudioGuideResponse` only while the
        // view exists and the observer is dropped with it.
        audioGuideViewModel.viewStateData.observeSkipNull(viewLifecycleOwner) {
            onNewAudioGuideResponse(it)
        }
    }

    // Check is the list of audio items is empty.
    // If yes show the error layout
    // If No just show the bottom panel
    protected fun showEmptyLayout(audioItems: List<LatLngAlt>) {
        // Exactly one of the two panels ends up visible; `requireView` means this may only be
        // called while the view exists.
        if (audioItems.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.bottom_panel).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.error_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.bottom_panel).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.error_layout).visibility = View.GONE
        }
    }

    //center the map camera to fill with the markers same distance on each side.
    protected open fun centerCamera(audioItems: List<LatLngAlt>) {
        val mLatLngBuilder = LatLngBounds.builder()

        audioItems.forEach {
            mLatLngBuilder.include(LatLng(it.latitude, it.longitude))
        }
        // The bounds are only handed on when at least one point was included, since building empty
        // `LatLngBounds` throws.
        if (audioItems.isNotEmpty()) {
            mapView.runOnMap {
                val marginSize =
                        if (resources.configuration.orientation
                                == ORIENTATION_PORTRAIT
                        ) mapView.width * mapMarginScale
                        else mapView.height * mapMarginScale
                // The padding is truncated to whole pixels, so 216.6 becomes 216.
                val cameraUpdate = BaseTreespotApplication.cameraUpdateCreator.getCameraUpdate(marginSize.toInt(), mLatLngBuilder)
                it.safeUpdate(cameraUpdate, false)
            }
        }
    }

    // Creates the icon generator with custom styling

    internal fun createIconGenerator(): IconGenerator<S> {
        val iconStyle = IconStyle.Builder(context).apply {
            setClusterBackgroundColor(
                    ContextCompat.getColor(
                            requireContext(),
                            R.color.colorAccent
                    )
            )
            setClusterStrokeColor(Color.BLACK)
        }.build()
        // This mutates the subclass's generator and returns that same instance, so
        // `audioGuideIconGenerator` and the one inside `poiCreator` share this style.
        audioGuideIconGenerator.setIconStyle(iconStyle)

        return audioGuideIconGenerator
    }
}
