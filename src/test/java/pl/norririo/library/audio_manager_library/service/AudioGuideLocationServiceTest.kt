package pl.norririo.library.audio_manager_library.service

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.norririo.library.audio_manager_library.AudioGuideDatabaseModule
import pl.norririo.library.audio_manager_library.database.audio_trip.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.visited_places.VisitedPlacesRepository
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.model.AudioType
import pl.norririo.library.audio_manager_library.model.AudioguidePlace
import pl.norririo.library.audio_manager_library.model.VisitedPlace

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioGuideLocationServiceTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startKoinWithTheRepositories() {
        startKoin {
            androidContext(application)
            modules(AudioGuideDatabaseModule())
        }
    }

    @After
    fun stopKoinAgain() = stopKoin()

    private fun place(itemId: Int, latitude: Double, longitude: Double, beaconId: String, radius: Double) =
        AudioguidePlace(AudioType.URL, "http://localhost/media/get/$itemId", "Place $itemId", itemId, itemId, latitude, longitude, beaconId, radius)

    private fun userAt(latitude: Double, longitude: Double): AudioPlace? {
        val posted = ArrayList<AudioPlace>()
        val observer = { place: AudioPlace? -> place?.let { posted.add(it) }; Unit }
        AudioGuidePreferences.newAudioPlace.value = null
        AudioGuidePreferences.newAudioPlace.observeForever(observer)
        // Each fix comes later than the service's interval between updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // The check reads the database on its own thread, then posts on the main thread.
        repeat(100) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        AudioGuidePreferences.newAudioPlace.removeObserver(observer)
        return posted.singleOrNull()
    }

    @Test
    fun placeWithinItsRadiusOfTheUserBecomesTheNewAudioPlace() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val tripRepository: AudioTripRepository = org.koin.core.context.GlobalContext.get().get()
        val visitedRepository: VisitedPlacesRepository = org.koin.core.context.GlobalContext.get().get()
        runBlocking {
            tripRepository.addAudioTrip(7, "Trip", listOf(
                place(1, 49.5620, 20.6370, "", 20.0),
                place(2, 49.5640, 20.6400, "", 20.0),
                // A beacon place's radius is too small for GPS to reach.
                place(3, 49.5660, 20.6430, "uuid/1/3", 1.5)))
        }
        AudioGuidePreferences.activeTripId = 7
        AudioGuidePreferences.mode = AudioguideMode.WITHOUT_ORDER
        val service = Robolectric.buildService(AudioGuideLocationService::class.java).create()

        assertEquals(null, userAt(49.5700, 20.6500))
        // About 10 m from place 2.
        assertEquals(2, userAt(49.56409, 20.6400)?.itemId)
        assertEquals(null, userAt(49.56603, 20.6430))
        runBlocking { visitedRepository.addVisitedPlace(VisitedPlace(7, 2)) }
        assertEquals(null, userAt(49.56409, 20.6400))

        service.destroy()
    }
}
