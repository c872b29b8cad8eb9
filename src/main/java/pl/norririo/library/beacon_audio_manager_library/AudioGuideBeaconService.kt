/*
 * Runs a foreground service that ranges nearby Bluetooth beacons and turns each ranging result
 * into a possible new audio place. The companion starts it only after location permission is
 * granted, storing the chosen mode in AudioGuidePreferences first so the lazily built checker can
 * read it. onCreate posts the foreground notification, registers the beacon parser and binds to
 * the BeaconManager. Binding leads to onBeaconServiceConnect, which installs the range notifier
 * and starts ranging. Each callback launches a main-thread coroutine that maps beacons to
 * AudioBeacon ids, asks the checker for a place for the active trip and posts any non-null result
 * to newAudioPlace.
 */
package pl.norririo.library.beacon_audio_manager_library

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.RemoteException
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
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import org.koin.android.ext.android.inject
import pl.norririo.library.audio_manager_library.R
import pl.norririo.library.audio_manager_library.database.audio_trip.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.current_place.CurrentPlacesRepository
import pl.norririo.library.audio_manager_library.database.visited_places.VisitedPlacesRepository
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.audio_manager_library.service.AudioguideMode
import pl.norririo.library.location_provider_library.permission.PermissionManager

class AudioGuideBeaconService : LifecycleService(), CoroutineScope, BeaconConsumer {

    private val job = Job()
    /**
     * Combining the job with the main dispatcher means every coroutine launched from the range
     * callback runs on the main thread and is cancelled together in onDestroy.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    private val beaconManager: BeaconManager by lazy {
        BeaconManager.getInstanceForApplication(this)
    }

    // Resolve dependencies from Koin
    private val audioTripRepository: AudioTripRepository by inject()
    private val visitedPlacesRepository: VisitedPlacesRepository by inject()
    private val currentPlacesRepository: CurrentPlacesRepository by inject()

    /**
     * Built lazily, so the mode is read on the first ranging callback, after startService has
     * stored it. Later changes to the mode are not seen by this instance.
     */
    internal val audioGuideBeaconChecker : AudioGuideBeaconChecker by lazy {
        AudioGuideBeaconChecker(AudioGuidePreferences.mode, audioTripRepository, visitedPlacesRepository, currentPlacesRepository)
    }


    companion object {
        /**
         * Returns the permission subscription, which the caller owns and must dispose. If
         * permission is denied, only a toast is shown and the service is not started. Errors from
         * the permission stream are rethrown inside the subscriber.
         */
        fun startService(fragmentActivity: FragmentActivity, audioGuideMode: AudioguideMode): Disposable =
            PermissionManager(fragmentActivity).locationPermission.subscribe({ isGranted ->
                if (isGranted) {
                    AudioGuidePreferences.mode = audioGuideMode
                    val intent = Intent(fragmentActivity, AudioGuideBeaconService::class.java)
                    ContextCompat.startForegroundService(fragmentActivity, intent)
                } else Toast.makeText(fragmentActivity, R.string.msg_location_required, Toast.LENGTH_LONG).show()
            }, { throw it })

        fun stopService(context: Context) {
            context.stopService(Intent(context, AudioGuideBeaconService::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from Android O, so older versions skip channel
        // creation.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel("audioguide_service", "Audioprzewodnik")
            else ""
        // Called first in onCreate because a service started with startForegroundService must
        // promote itself to the foreground promptly.
        startForeground(4823, NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.audioguide_service_icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentTitle(getString(R.string.audioguide_in_progress))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build())
        // iBeacon frame layout
        beaconManager.beaconParsers.add(BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"))
        // Binding completes asynchronously, so ranging begins only once onBeaconServiceConnect is
        // called.
        beaconManager.bind(this)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when it is absent, so an existing channel is left untouched
        // and reused on later onCreate calls.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
            chan.lightColor = Color.BLUE
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(chan)
        }
        return channelId
    }

    override fun onBeaconServiceConnect() {
        // Clearing old notifiers first prevents duplicate callbacks if the connection is
        // established again.
        beaconManager.removeAllRangeNotifiers()
        beaconManager.addRangeNotifier(RangeNotifier { beacons, _ ->
            launch {
                val newAudioBeaconList = beacons
                        .map {
                            // The three identifiers are joined with slashes. For example,
                            // identifiers "a", "1" and "2" give "a/1/2".
                            AudioBeacon(beaconId = "${it.getIdentifier(0)}/${it.getIdentifier(1)}/${it.getIdentifier(2)}", distance = it.distance)
                        }

                // activeTripId is read on every callback, so a trip change applies to the next
                // result. A null result posts nothing.
                audioGuideBeaconChecker.checkBeacons(AudioGuidePreferences.activeTripId, newAudioBeaconList)?.let {
                    AudioGuidePreferences.newAudioPlace.postValue(it)
                }
            }
        })
        try {
            // A region with all identifiers null matches every beacon the parser recognizes.
            beaconManager.startRangingBeaconsInRegion(Region("audioGuideRangeTag", null, null, null))
        } catch (e: RemoteException) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job drops any pending beacon checks before the manager is unbound.
        job.cancel()
        beaconManager.unbind(this)
    }

}
