/*
 * Keeps each trip's current place as an item id in the current_place table. Reads use only the
 * first row found for the trip. setCurrentPlace and removeCurrentPlace write on
 * database.dispatcher and then call tripObservers.changed. That makes every LiveData from
 * observeCurrentPlace reload through loadCurrentPlace, the same loader getCurrentPlace uses.
 */
package pl.norririo.library.audio_manager_library.database.current_place

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import kotlinx.coroutines.withContext
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.library.audio_manager_library.database.TripObservers
import pl.norririo.library.audio_manager_library.model.CurrentPlace

/**
 * Each trip's current place: the one played last, or none.
 */
class CurrentPlacesRepository(private val database: AudioGuideDatabase) {

    private val tripObservers = TripObservers(database, ::loadCurrentPlace)

    suspend fun getCurrentPlace(tripId: Int): CurrentPlace? = withContext(database.dispatcher) { loadCurrentPlace(tripId) }

    fun observeCurrentPlace(tripId: Int): LiveData<CurrentPlace?> = tripObservers.observe(tripId)

    suspend fun setCurrentPlace(currentPlace: CurrentPlace) = withContext(database.dispatcher) {
        // With CONFLICT_REPLACE, a stored row that clashes on a unique key is replaced rather than
        // failing the insert.
        database.writableDatabase.insertWithOnConflict("current_place", null, ContentValues().apply {
            put("trip_id", currentPlace.tripId)
            put("item_id", currentPlace.itemId)
        }, SQLiteDatabase.CONFLICT_REPLACE)
        // Observers reload even when the stored item did not change.
        tripObservers.changed(currentPlace.tripId)
    }

    suspend fun removeCurrentPlace(tripId: Int) = withContext(database.dispatcher) {
        // Deleting when nothing is stored removes nothing. Observers are still told, and they load
        // null.
        database.writableDatabase.delete("current_place", "trip_id = ?", arrayOf(tripId.toString()))
        tripObservers.changed(tripId)
    }

    /**
     * Null when the trip has no row. With several rows, only the first is used.
     */
    private fun loadCurrentPlace(tripId: Int): CurrentPlace? =
        database.readableDatabase.rawQuery("SELECT item_id FROM current_place WHERE trip_id = ?", arrayOf(tripId.toString())).use { cursor ->
            if (cursor.moveToFirst()) CurrentPlace(tripId, cursor.getInt(0)) else null
        }
}
