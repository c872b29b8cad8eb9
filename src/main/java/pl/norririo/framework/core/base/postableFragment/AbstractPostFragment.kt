/*
 * Ties the fragment's lifecycle to two helpers: the view callbacks open and close the
 * transmitter's gate for queued calls, and onDestroy ends the subscriptions held in
 * compositeDisposable. Location tracking is a cold Observable, so each subscription checks the
 * permission and, if it is granted, registers its own GPS listener, which stays until that
 * subscription is disposed.
 */
package pl.norririo.framework.core.base.postableFragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState

/**
 * A fragment that runs the calls posted through [onViewCreatedTransmitter] once its view exists,
 * and keeps its subscriptions in [compositeDisposable] until it is destroyed.
 */
abstract class AbstractPostFragment : Fragment() {

    /**
     * Cleared rather than disposed in onDestroy, so the container itself still accepts new
     * subscriptions afterwards.
     */
    val compositeDisposable = CompositeDisposable()

    val onViewCreatedTransmitter = BaseFragmentTransmitter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Flushes the calls queued while there was no view; calls posted from now on run at once.
        onViewCreatedTransmitter.onViewCreated()
    }

    override fun onDestroyView() {
        // Closing the gate before super means calls posted during teardown wait for the next view
        // instead of running on this one.
        onViewCreatedTransmitter.onViewDestroyed()
        super.onDestroyView()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * The user's GPS location while subscribed, at the intervals of [locationRequest]: a Success
     * per fix, Disabled while GPS is off, PermissionDenied without the location permission. Each
     * state is also kept as LastLocation.lastUserLocation.
     */
    @SuppressLint("MissingPermission")
    fun observeUserLocation(locationRequest: LocationRequest = defaultLocationRequest): Observable<LocationState> =
        Observable.create<LocationState> { emitter ->
            val context = requireContext()
            // Only fine location is checked; without it, one PermissionDenied is emitted and
            // nothing is registered, and the stream neither completes nor errors.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                emitter.onNext(LocationState.PermissionDenied)
                return@create
            }
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Disabled is only an initial notice: the listener is still registered below, so a
            // Success can follow once GPS is switched on.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) emitter.onNext(LocationState.Disabled)
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) = emitter.onNext(LocationState.Success(location))
                override fun onProviderDisabled(provider: String) = emitter.onNext(LocationState.Disabled)
                override fun onProviderEnabled(provider: String) {}
                @Deprecated("Not called from API 29")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            }
            // From Android 12, only the interval and the minimum interval are copied into the
            // platform request, and callbacks run on the main executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val request = android.location.LocationRequest.Builder(locationRequest.intervalMillis)
                    .setMinUpdateIntervalMillis(locationRequest.minUpdateIntervalMillis)
                    .build()
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request, ContextCompat.getMainExecutor(context), listener)
            } else {
                // Older API levels take the interval and a minimum distance of 0 m; the fastest
                // interval is not passed.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationRequest.intervalMillis, 0f, listener, Looper.getMainLooper())
            }
            // Disposing the subscription removes this listener, which stops its GPS updates.
            emitter.setCancellable { locationManager.removeUpdates(listener) }
        }.doOnNext { LastLocation.lastUserLocation = it }

    /**
     * A getter, so each use builds a fresh request: 5L.toMilis() gives 5000 ms between fixes, and
     * 1000 ms at the fastest.
     */
    companion object {
        /**
         * For screens that follow the user closely, such as maps and games.
         */
        private val defaultLocationRequest: LocationRequest
            get() = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5L.toMilis())
                .setFastestInterval(1L.toMilis())
    }
}
