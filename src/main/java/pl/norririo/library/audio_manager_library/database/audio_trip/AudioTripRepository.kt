/*
 * Stores audio trips and their places in the audio_trip and audio_place tables and reads them back
 * on database.dispatcher. The suspend getters switch to that dispatcher and call the private
 * loaders, and observeAudioTrip hands out the per-trip LiveData of TripObservers, which reuses
 * loadAudioTrip. addAudioTrip swaps the trip row and all its place rows in one transaction, then
 * tells the observers so they reload. Place rows come back ordered by position and are mapped
 * column by column by Cursor.toAudioPlace.
 */
package pl.norririo.library.audio_manager_library.database.audio_trip

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import kotlinx.coroutines.withContext
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.library.audio_manager_library.database.TripObservers
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.model.AudioTripWithPlaces
import pl.norririo.library.audio_manager_library.model.AudioguidePlace

/**
 * The stored audio trips and their places.
 */
class AudioTripRepository(private val database: AudioGuideDatabase) {

    /**
     * Observers get exactly what getAudioTrip would return, including null while the trip row is
     * missing.
     */
    private val tripObservers = TripObservers(database, ::loadAudioTrip)

    /**
     * The trip's places in trip order; empty when there is no such trip.
     */
    suspend fun getAudioPlaces(tripId: Int): List<AudioPlace> = withContext(database.dispatcher) { loadAudioPlaces(tripId) }

    /**
     * Null when no audio_trip row has this id; otherwise the stored name and the places in
     * position order.
     */
    suspend fun getAudioTrip(tripId: Int): AudioTripWithPlaces? = withContext(database.dispatcher) { loadAudioTrip(tripId) }

    /**
     * Gives null while there is no such trip.
     */
    fun observeAudioTrip(tripId: Int): LiveData<AudioTripWithPlaces?> = tripObservers.observe(tripId)

    /**
     * Stores the trip under tripId, in place of the trip stored before under it.
     */
    suspend fun addAudioTrip(tripId: Int, name: String, places: List<AudioguidePlace>) = withContext(database.dispatcher) {
        // The trip row, the removal of its old places and the inserts of the new ones share one
        // transaction, so readers never see a mix of old and new places.
        val db = database.writableDatabase
        db.beginTransaction()
        try {
            // With CONFLICT_REPLACE, a row that clashes on a unique key is replaced instead of
            // failing the insert.
            db.insertWithOnConflict("audio_trip", null, ContentValues().apply {
                put("id", tripId)
                put("name", name)
            }, SQLiteDatabase.CONFLICT_REPLACE)
            // Without this delete, the earlier trip's places would stay next to the new ones. An
            // empty places list leaves the trip with no places.
            db.delete("audio_place", "trip_id = ?", arrayOf(tripId.toString()))
            places.forEach { place ->
                db.insert("audio_place", null, ContentValues().apply {
                    put("trip_id", tripId)
                    // The columns are locationApiId to item_id, audioSrc to uri, sortNumber to
                    // position and nearBeaconIds to beacon_id, which are the names
                    // Cursor.toAudioPlace reads back.
                    put("item_id", place.locationApiId)
                    put("name", place.name)
                    put("uri", place.audioSrc)
                    put("position", place.sortNumber)
                    put("latitude", place.latitude)
                    put("longitude", place.longitude)
                    put("location_radius", place.locationRadius)
                    put("beacon_id", place.nearBeaconIds)
                })
            }
            // If any step above throws, this line is skipped, and endTransaction rolls the whole
            // write back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // This runs after the commit, so observers reload the committed rows. It is not reached
        // when the write threw.
        tripObservers.changed(tripId)
    }

    /**
     * Runs on the caller's thread. Both callers, withContext and TripObservers, run it on the
     * database's thread. The places come from a second query.
     */
    private fun loadAudioTrip(tripId: Int): AudioTripWithPlaces? =
        database.readableDatabase.rawQuery("SELECT name FROM audio_trip WHERE id = ?", arrayOf(tripId.toString())).use { cursor ->
            if (cursor.moveToFirst()) AudioTripWithPlaces(tripId, cursor.getString(0), loadAudioPlaces(tripId)) else null
        }

    /**
     * generateSequence stops at the first null, which happens when moveToNext returns false. No
     * rows gives an empty list.
     */
    private fun loadAudioPlaces(tripId: Int): List<AudioPlace> =
        database.readableDatabase.rawQuery("SELECT id, trip_id, item_id, name, uri, position, latitude, longitude, " +
                "location_radius, beacon_id FROM audio_place WHERE trip_id = ? ORDER BY position", arrayOf(tripId.toString())).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toAudioPlace() else null }.toList()
        }

    /**
     * The indexes follow the SELECT's column order. uri, latitude and longitude are checked for
     * NULL. The other columns are read as they are.
     */
    private fun Cursor.toAudioPlace() = AudioPlace(
        id = getLong(0),
        tripId = getInt(1),
        itemId = getInt(2),
        name = getString(3),
        uri = if (isNull(4)) null else getString(4),
        position = getInt(5),
        latitude = if (isNull(6)) null else getDouble(6),
        longitude = if (isNull(7)) null else getDouble(7),
        locationRadius = getDouble(8),
        beaconId = getString(9)
    )
}
