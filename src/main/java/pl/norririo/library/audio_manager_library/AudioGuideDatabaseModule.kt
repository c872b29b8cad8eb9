/*
 * Declares the audioguide's Koin module: one database and three repositories built on it.
 */
package pl.norririo.library.audio_manager_library

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.library.audio_manager_library.database.audio_trip.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.current_place.CurrentPlacesRepository
import pl.norririo.library.audio_manager_library.database.visited_places.VisitedPlacesRepository

/**
 * The audioguide's repositories, all on one database.
 */
object AudioGuideDatabaseModule {

    /**
     * single keeps one instance of each, so get() hands all three repositories the same
     * AudioGuideDatabase; androidContext needs Koin started with an Android context.
     */
    private val audioGuideDatabaseModule = module {
        single { AudioGuideDatabase(androidContext()) }
        single { AudioTripRepository(get()) }
        single { CurrentPlacesRepository(get()) }
        single { VisitedPlacesRepository(get()) }
    }

    /**
     * Lets callers write AudioGuideDatabaseModule() to get the module.
     */
    operator fun invoke() = audioGuideDatabaseModule
}
