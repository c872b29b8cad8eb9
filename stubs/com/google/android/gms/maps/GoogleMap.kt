// Stand-in for the Google Maps SDK's com.google.android.gms.maps.GoogleMap. It keeps markers,
// circles, polylines, the camera and the listeners in memory and calls the listeners as the SDK's map does:
// camera idle after each camera change, map loaded once the view has a size, marker click (then,
// unless the listener consumed it, the info window and a camera move to the marker) and info window
// click. performMarkerClick and performInfoWindowClick stand for the user's taps.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.log2
import kotlin.math.min

/**
 * Keeps the map's markers, circles, polylines and camera in lists and fields. Add calls fill the
 * lists, and each item's remove call empties its list through the internal removers. Every camera
 * update has its zoom clamped between 2 and the max zoom preference, and then the idle listener is
 * posted.
 */
class GoogleMap internal constructor(private val view: View) {

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    private val handler = Handler(Looper.getMainLooper())
    private val density get() = view.resources.displayMetrics.density
    private var maxZoom = MAX_ZOOM
    private var loaded = false

    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null
    private var mapLoadedCallback: OnMapLoadedCallback? = null

    private val mutableMarkers = mutableListOf<Marker>()
    private val mutableCircles = mutableListOf<Circle>()
    private val mutablePolylines = mutableListOf<Polyline>()

    /**
     * The markers and polylines lists have no counterpart on the SDK's GoogleMap, which gives no
     * list of what was added.
     */
    val markers: List<Marker> get() = mutableMarkers
    val polylines: List<Polyline> get() = mutablePolylines

    var isMyLocationEnabled = false
    val uiSettings = UiSettings()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM)
        private set

    val projection: Projection
        get() = Projection(cameraPosition, view.width, view.height, density)

    /**
     * The marker whose info window is open, and the view the info window adapter built for it.
     */
    var infoWindowMarker: Marker? = null
        private set
    var infoWindow: View? = null
        private set

    fun setMaxZoomPreference(maxZoomPreference: Float) {
        maxZoom = maxZoomPreference
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { mutableMarkers.add(it) }

    fun addCircle(options: CircleOptions): Circle = Circle(this, options).also { mutableCircles.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(this, options).also { mutablePolylines.add(it) }

    fun moveCamera(update: CameraUpdate) = applyCamera(update)

    /**
     * Moves the camera at once, as moveCamera does, where the SDK animates the move over time.
     */
    fun animateCamera(update: CameraUpdate) = applyCamera(update)

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback?) {
        mapLoadedCallback = callback
        if (loaded) handler.post { callback?.onMapLoaded() }
    }

    fun performMarkerClick(marker: Marker) {
        if (markerClickListener?.onMarkerClick(marker) == true) return
        showInfoWindow(marker)
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position, cameraPosition.zoom))
    }

    fun performInfoWindowClick() {
        infoWindowMarker?.let { infoWindowClickListener?.onInfoWindowClick(it) }
    }

    internal fun showInfoWindow(marker: Marker?) {
        infoWindowMarker = marker
        infoWindow = marker?.let { infoWindowAdapter?.getInfoWindow(it) ?: infoWindowAdapter?.getInfoContents(it) }
    }

    internal fun removeMarker(marker: Marker) {
        marker.hideInfoWindow()
        mutableMarkers.remove(marker)
    }

    internal fun removeCircle(circle: Circle) {
        mutableCircles.remove(circle)
    }

    internal fun removePolyline(polyline: Polyline) {
        mutablePolylines.remove(polyline)
    }

    internal fun onLaidOut() {
        if (loaded) return
        loaded = true
        handler.post { mapLoadedCallback?.onMapLoaded() }
    }

    internal fun positionFitting(bounds: LatLngBounds, padding: Int): CameraPosition {
        check(view.width > 0 && view.height > 0) {
            "Map size can't be 0. Most likely, layout has not yet occured for the map view."
        }
        val left = Projection.worldX(bounds.southwest.longitude)
        val right = Projection.worldX(bounds.northeast.longitude)
        val top = Projection.worldY(bounds.northeast.latitude)
        val bottom = Projection.worldY(bounds.southwest.latitude)
        val tile = Projection.worldSize(0f, density)
        val width = (view.width - 2 * padding).coerceAtLeast(1)
        val height = (view.height - 2 * padding).coerceAtLeast(1)
        val zoomX = if (right > left) log2(width / ((right - left) * tile)) else maxZoom.toDouble()
        val zoomY = if (bottom > top) log2(height / ((bottom - top) * tile)) else maxZoom.toDouble()
        val target = LatLng(Projection.latitudeOf((top + bottom) / 2), Projection.longitudeOf((left + right) / 2))
        return CameraPosition(target, min(zoomX, zoomY).toFloat())
    }

    private fun applyCamera(update: CameraUpdate) {
        val position = update.positionOn(this)
        cameraPosition = position.copy(zoom = position.zoom.coerceIn(MIN_ZOOM, maxZoom))
        handler.post { cameraIdleListener?.onCameraIdle() }
    }

    private companion object {
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
    }
}
