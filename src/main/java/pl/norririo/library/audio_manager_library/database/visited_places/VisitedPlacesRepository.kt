/*
 * Records which items of each trip were played, in the visited_place table. Every write runs on
 * database.dispatcher and then calls tripObservers.changed. That makes the LiveData from
 * observeVisitedPlaces reload through loadVisitedPlaces, the loader getVisitedPlaces also uses.
 * Removing is per trip, so one call clears the trip's whole history.
 */
package pl.norririo.library.audio_manager_library.database.visited_places

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import kotlinx.coroutines.withContext
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.library.audio_manager_library.database.TripObservers
import pl.norririo.library.audio_manager_library.model.VisitedPlace

/**
 * The places of each trip that were played.
 */
class VisitedPlacesRepository(private val database: AudioGuideDatabase) {

    private val tripObservers = TripObservers(database, ::loadVisitedPlaces)

    suspend fun getVisitedPlaces(tripId: Int): List<VisitedPlace> = withContext(database.dispatcher) { loadVisitedPlaces(tripId) }

    fun observeVisitedPlaces(tripId: Int): LiveData<List<VisitedPlace>> = tripObservers.observe(tripId)

    /**
     * A place visited before stays stored once.
     */
    suspend fun addVisitedPlace(visitedPlace: VisitedPlace) = withContext(database.dispatcher) {
        // With CONFLICT_IGNORE, an insert that clashes on a unique key is skipped without error,
        // so adding the same place twice keeps one row.
        database.writableDatabase.insertWithOnConflict("visited_place", null, ContentValues().apply {
            put("trip_id", visitedPlace.tripId)
            put("item_id", visitedPlace.itemId)
        }, SQLiteDatabase.CONFLICT_IGNORE)
        // Called even when the insert was ignored, so observers reload an unchanged list.
        tripObservers.changed(visitedPlace.tripId)
    }

    suspend fun removeVisitedPlaces(tripId: Int) = withContext(database.dispatcher) {
        // Removes every visited row of the trip. A trip with none is left as it was, and observers
        // get an empty list.
        database.writableDatabase.delete("visited_place", "trip_id = ?", arrayOf(tripId.toString()))
        tripObservers.changed(tripId)
    }

    /**
     * Rows come in the order the query returns them, as there is no ORDER BY. tripId is taken from
     * the argument, not from the row.
     */
    private fun loadVisitedPlaces(tripId: Int): List<VisitedPlace> =
        database.readableDatabase.rawQuery("SELECT item_id FROM visited_place WHERE trip_id = ?", arrayOf(tripId.toString())).use { cursor ->
            generateSequence { if (cursor.moveToNext()) VisitedPlace(tripId, cursor.getInt(0)) else null }.toList()
        }
}
