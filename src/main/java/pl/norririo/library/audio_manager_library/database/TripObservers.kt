package pl.norririo.library.audio_manager_library.database

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A repository's LiveData, one per trip id: loaded on the database's thread when it gets an
 * observer, and loaded again after each change the repository makes to that trip.
 */
internal class TripObservers<T>(private val database: AudioGuideDatabase, private val load: (tripId: Int) -> T) {

    private val liveDataByTrip = HashMap<Int, TripLiveData>()

    fun observe(tripId: Int): LiveData<T> = synchronized(liveDataByTrip) {
        liveDataByTrip.getOrPut(tripId) { TripLiveData(tripId) }
    }

    /**
     * Called on the database's thread after the trip's rows changed.
     */
    fun changed(tripId: Int) {
        synchronized(liveDataByTrip) { liveDataByTrip[tripId] }?.reload()
    }

    private inner class TripLiveData(private val tripId: Int) : MutableLiveData<T>() {

        override fun onActive() {
            CoroutineScope(database.dispatcher).launch { reload() }
        }

        fun reload() = postValue(load(tripId))
    }
}
