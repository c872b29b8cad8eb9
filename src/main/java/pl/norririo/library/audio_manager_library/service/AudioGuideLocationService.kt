/*
 * A foreground service that takes a GPS fix about every second while the audioguide runs.
 * startService asks for the location permission, stores the mode and starts the service. onCreate
 * shows the notification and registers for updates on the main looper. Each fix launches a
 * coroutine on Main. The coroutine reads the active trip, its current place and its visited places
 * from the repositories, picks the first place that matches and posts it. onDestroy cancels the
 * job and removes the updates.
 */
package pl.norririo.library.audio_manager_library.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleService
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import pl.norririo.library.audio_manager_library.R
import pl.norririo.library.audio_manager_library.database.audio_trip.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.current_place.CurrentPlacesRepository
import pl.norririo.library.audio_manager_library.database.visited_places.VisitedPlacesRepository
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.location_provider_library.permission.PermissionManager

/**
 * Follows the user by GPS while the audioguide runs. The first place of the active trip, in trip
 * order, that is within its radius of the user, allowed by the order rules and not visited yet,
 * becomes AudioGuidePreferences.newAudioPlace.
 */
class AudioGuideLocationService : LifecycleService(), CoroutineScope, LocationListener {

    private val job = Job()
    /**
     * Coroutines run on Main, and the repository calls switch to the database dispatcher
     * themselves. Cancelling job in onDestroy cancels lookups still running.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    private val locationManager: LocationManager by lazy {
        getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Koin resolves the repositories on first use, not at construction.
     */
    private val audioTripRepository: AudioTripRepository by inject()
    private val visitedPlacesRepository: VisitedPlacesRepository by inject()
    private val currentPlacesRepository: CurrentPlacesRepository by inject()

    /**
     * lazy reads the mode once, on the first fix. A mode stored later does not reach a running
     * service.
     */
    private val audioGuideChecker: AudioGuideChecker by lazy { AudioGuideChecker(AudioGuidePreferences.mode) }

    companion object {
        /**
         * Starts the service once the location permission is granted; the caller owns the returned
         * Disposable.
         */
        fun startService(fragmentActivity: FragmentActivity, audioGuideMode: AudioguideMode): Disposable =
            PermissionManager(fragmentActivity).locationPermission.subscribe({ isGranted ->
                if (isGranted) {
                    // The mode is stored before the start, so the service's checker reads this
                    // value.
                    AudioGuidePreferences.mode = audioGuideMode
                    // On Android O and later, a service started this way must call startForeground
                    // soon after. onCreate does that.
                    ContextCompat.startForegroundService(fragmentActivity, Intent(fragmentActivity, AudioGuideLocationService::class.java))
                } else Toast.makeText(fragmentActivity, R.string.msg_location_required, Toast.LENGTH_LONG).show()
            }, { throw it })

        fun stopService(context: Context) {
            context.stopService(Intent(context, AudioGuideLocationService::class.java))
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()
        // Before Android O there are no channels. The empty id is then not used by the
        // notification builder.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel("audioguide_service", "Audioprzewodnik")
            else ""
        // The notification is ongoing and at minimum priority, and it keeps the service in the
        // foreground.
        startForeground(4824, NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.audioguide_service_icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentTitle(getString(R.string.audioguide_in_progress))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build())
        // The interval is 1000 ms with a minimum distance of 0, so fixes keep coming while the
        // user stands still. The permission check is skipped here because startService starts the
        // service only after the permission was granted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when none exists under channelId. An existing channel is
        // left unchanged.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
            chan.lightColor = Color.BLUE
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(chan)
        }
        return channelId
    }

    override fun onLocationChanged(location: Location) {
        // Each fix starts its own coroutine, so several lookups can run at once, and each posts
        // its own result.
        launch {
            // activeTripId is read on every fix, so switching trips takes effect at the next fix.
            // Nothing is posted when no place matches.
            findNewPlace(AudioGuidePreferences.activeTripId, location)?.let {
                AudioGuidePreferences.newAudioPlace.postValue(it)
            }
        }
    }

    /**
     * Turning the GPS provider on or off is ignored. Fixes resume when the provider sends them
     * again.
     */
    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    @Deprecated("Not called from API 29")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    private suspend fun findNewPlace(tripId: Int, location: Location): AudioPlace? {
        // When there is no stored trip under the active id, nothing is found.
        val trip = audioTripRepository.getAudioTrip(tripId) ?: return null
        val currentItemId = currentPlacesRepository.getCurrentPlace(tripId)?.itemId
        val visitedPlaces = visitedPlacesRepository.getVisitedPlaces(tripId)
        // audioPlaces are in position order, so the lowest matching position wins. For example, in
        // WITHOUT_ORDER mode, with the user inside the radii of positions 1 and 3 and position 1
        // visited, position 3 is chosen.
        return trip.audioPlaces.firstOrNull { place ->
            isNearby(location, place) && audioGuideChecker.checkOrder(trip, currentItemId, place) &&
                    !audioGuideChecker.isVisited(visitedPlaces, place)
        }
    }

    /**
     * A place without coordinates is never nearby; a distance equal to the radius is.
     */
    private fun isNearby(location: Location, place: AudioPlace): Boolean {
        // A place with a missing latitude or longitude is skipped.
        val latitude = place.latitude ?: return false
        val longitude = place.longitude ?: return false
        // Only latitude and longitude are set, and they are all distanceTo needs.
        val placeLocation = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
        }
        // distanceTo gives metres, and locationRadius is in metres. For example, 30.0 m from a
        // place with radius 30.0 counts as nearby, and 30.1 m does not.
        return location.distanceTo(placeLocation) <= place.locationRadius
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running lookups before the updates are removed, so no place is posted after
        // the service stops.
        job.cancel()
        locationManager.removeUpdates(this)
    }
}
