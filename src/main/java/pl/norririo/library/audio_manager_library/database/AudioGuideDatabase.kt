package pl.norririo.library.audio_manager_library.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The audioguide's own SQLite database: the stored trips with their places, and per trip the
 * current place and the visited places.
 */
class AudioGuideDatabase(context: Context) : SQLiteOpenHelper(context, "audioguide.db", null, 1) {

    /**
     * Every read and write runs on this one thread, so a read always sees the changes made before
     * it.
     */
    val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE audio_trip (id INTEGER PRIMARY KEY, name TEXT NOT NULL)")
        db.execSQL("CREATE TABLE audio_place (id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id INTEGER NOT NULL, " +
                "item_id INTEGER NOT NULL, name TEXT NOT NULL, uri TEXT, position INTEGER NOT NULL, latitude REAL, " +
                "longitude REAL, location_radius REAL NOT NULL, beacon_id TEXT NOT NULL)")
        db.execSQL("CREATE TABLE current_place (trip_id INTEGER PRIMARY KEY, item_id INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE visited_place (trip_id INTEGER NOT NULL, item_id INTEGER NOT NULL, PRIMARY KEY (trip_id, item_id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
