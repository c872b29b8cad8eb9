package pl.norririo.framework.core_treespot_framework.baseFragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import library.admistad.pl.map_library.MapView.SafeMapView

import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.library.location_provider_library.permission.PermissionManager

/**
 * A map screen: its layout (fragment_map) holds the map and, over it, baseMapLayoutId (the
 * screen's buttons and panels); a loading sign covers the map until onMapContentReady.
 */
abstract class AbstractMapFragment : ArgumentProcessorFragment() {

    abstract val baseMapLayoutId: Int

    val mapView: SafeMapView
        get() = requireView().findViewById(R.id.map_view)

    val permissionManager: PermissionManager by lazy { PermissionManager(requireActivity()) }

    private val viewDisposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        layoutInflater.inflate(baseMapLayoutId, view.findViewById<ViewGroup>(R.id.map_overlay), true)
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (this@AbstractMapFragment.view === view) onViewMeasured(view, savedInstanceState)
            }
        })
    }

    /**
     * Called once the view has its size, e.g. to fit the camera to the map's width and height.
     */
    open fun onViewMeasured(view: View, savedInstanceState: Bundle?) {}

    /**
     * Hides the loading sign: what the map shows is in place.
     */
    open fun onMapContentReady() {
        view?.findViewById<View>(R.id.map_loading)?.visibility = View.GONE
    }

    /**
     * Disposes of this subscription when the view is destroyed.
     */
    fun Disposable.releaseOnDestroyView() {
        viewDisposables.add(this)
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }
}
