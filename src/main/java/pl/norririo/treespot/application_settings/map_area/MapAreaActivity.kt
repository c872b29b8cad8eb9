/*
 * Shows the offline-maps area on a map and wires a download button to OfflineMapViewModel.
 * Pressing the button calls downloadMap, and the view model answers through viewEffectData. A
 * Synchronize effect makes this screen start the background service with the effect's tasks and
 * then close, while NoInternetError shows a toast and keeps the screen open.
 */
package pl.norririo.treespot.application_settings.map_area

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory

import library.admistad.pl.map_library.MapView.SafeMapView

import org.koin.androidx.viewmodel.ext.android.viewModel

import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseActivity
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.settings.viewModel.offlineData.OfflineDataViewEffect
import pl.norririo.library.mvvm.architecture.liveData.observeEvent
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_settings.R
import pl.norririo.treespot.application_settings.viewModels.OfflineMapViewModel

/**
 * Shows on the map the area whose tiles are kept offline (the settings' offlineMapsBounds, which
 * the background service downloads) and downloads it when the user confirms.
 */
class MapAreaActivity : AbstractBaseActivity() {

    override val layoutId: Int = R.layout.activity_map_area

    /**
     * Resolved by Koin's viewModel delegate on first use.
     */
    private val viewModel: OfflineMapViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SafeMapView>(R.id.map_view).runOnMap { map ->
            // Fitting bounds needs the map's size, known once it is loaded.
            map.setOnMapLoadedCallback {
                // A padding of 0 fits the whole stored area to the map's edges.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(BaseTreespotApplication.settings.offlineMapsBounds, 0))
            }
        }
        // The LiveData holds LifecycledObject wrappers, and observeEvent hands this method the
        // unwrapped OfflineDataViewEffect.
        viewModel.viewEffectData.observeEvent(this, ::onNewOfflineDataViewEffect)
        findViewById<View>(R.id.download_map).onClick { viewModel.downloadMap() }
    }

    private fun onNewOfflineDataViewEffect(offlineDataViewEffect: OfflineDataViewEffect) {
        // Only the two effects that downloadMap can post are handled here; any other effect is
        // ignored.
        if (offlineDataViewEffect is OfflineDataViewEffect.Synchronize) {
            val bundle = Bundle()
            // Each pair's first and second are passed to putServiceTask, so all the tasks reach
            // the service in one bundle.
            offlineDataViewEffect.tasks.forEach { bundle.putServiceTask(it.first, it.second) }
            startService(IntentFactory.createWithBundle(this, BaseTreespotApplication.settings.backgroundTaskServiceClass, bundle))
            // Closes the screen only after the service has been started.
            finish()
        } else if (offlineDataViewEffect == OfflineDataViewEffect.NoInternetError) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
        }
    }
}
