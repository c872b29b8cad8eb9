/*
 * Builds the list of audio guide stops for one trip and turns it into a view state of type T whose
 * shape a subclass defines. On start the trip is loaded once. If it has places, the view model
 * subscribes to the trip, current place and visited place streams, and each change rebuilds
 * AudioItems from a fresh read of all three sources. New lists pass through postWithDistinct into
 * mutableResultData, which mapResultToViewState folds into viewStateData. Locations given to
 * setLocationState fill in each item's distance from the user once a list exists.
 */
package pl.norririo.framework.treespot_audioguide_framework

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.model.AudioTripWithPlaces
import pl.norririo.library.audio_manager_library.model.CurrentPlace
import pl.norririo.library.audio_manager_library.model.VisitedPlace
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import pl.norririo.library.mvvm.architecture.lce.Lce
import pl.norririo.library.mvvm.architecture.liveData.scanMap
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel

/**
 * Subclasses only map results to state; tripId fixes which trip doStart loads.
 */
abstract class AudioGuideLogicViewModel<T>(
    initialState: T,
    private val tripId: Int,
    protected val audioGuideManager: AudioguideManager
) : CoroutineViewModel() {

    private val mutableViewStateData = MediatorLiveData<T>()
    val viewStateData: LiveData<T> = mutableViewStateData

    /**
     * Holds the Loading, Content or Error result and is read back as the current list when
     * comparing new lists and applying distances.
     */
    internal val mutableResultData = MutableLiveData<Lce<List<AudioItem>>>()
    /**
     * Last location passed to setLocationState; read directly by postWithDistinct and observed
     * only after load finds places.
     */
    private val locationState = MutableLiveData<LocationState>()

    abstract fun mapResultToViewState(lastState: T, result: Lce<out List<AudioItem>>): T

    init {
        // Feeds each result from mutableResultData into mapResultToViewState, starting from
        // initialState.
        mutableViewStateData.scanMap(initialState, mutableResultData, ::mapResultToViewState)
    }

    override fun doStart() {
        load(tripId)
    }

    private fun load(tripId: Int) {
        // Loading is posted before the repository read so the view can show progress.
        mutableResultData.postValue(Lce.Loading<List<AudioItem>>())
        launch {
            try {
                val audioTripWithPlaces = audioGuideManager.audioTripRepository.getAudioPlaces(tripId)
                // An empty trip posts empty content and registers no observers, so later location
                // updates are not applied to it.
                if (audioTripWithPlaces.isEmpty()) {
                    mutableResultData.postValue(Lce.Content(emptyList()))
                } else {
                    // Each observer uses this view model as its lifecycle owner; LiveData.observe
                    // must be called on the main thread, so this launch's default context must be
                    // main.
                    prepareAudioTripObserver(tripId)
                    prepareCurrentPlaceObserver(tripId)
                    prepareVisitedPlacesObserver(tripId)
                    prepareLocationObserver()
                }
            } catch (e: Throwable) {
                // Any failure, including one while registering observers, becomes the same error;
                // the caught exception is not passed on.
                mutableResultData.postValue(Lce.Error(RequestFailure(IllegalStateException())))
            }
        }
    }

    fun setLocationState(locationState: LocationState) {
        this.locationState.postValue(locationState)
    }

    fun moveToTheNextItem(tripId: Int) {
        // The manager is built per call for the given tripId, which may differ from the
        // constructor's.
        val action: suspend CoroutineScope.() -> Unit = {
            val audioGuideActiveTripManager = audioGuideManager.ActiveTripManager(tripId)
            audioGuideActiveTripManager.moveToTheNextTripPosition(true)
        }
        launch(DispatcherProvider.IO, block = action)
    }

    fun resetAudioGuideHistory(tripId: Int) {
        val action: suspend CoroutineScope.() -> Unit = {
            val audioGuideDatabase = audioGuideManager.Database()
            audioGuideDatabase.removeAudioTripHistory(tripId)
        }

        launch(DispatcherProvider.IO, block = action)
    }

    private fun prepareAudioTripObserver(tripId: Int) {
        audioGuideManager.audioTripRepository.observeAudioTrip(tripId)
            .observe(this, Observer { audioTripWithPlaces ->
                launch(DispatcherProvider.IO) {
                    // A null emission is ignored and keeps the previous list.
                    if (audioTripWithPlaces == null) return@launch
                    val visitedPlaces = audioGuideManager.visitedPlacesRepository.getVisitedPlaces(tripId)
                    val currentPlace = audioGuideManager.currentPlacesRepository.getCurrentPlace(tripId)
                    // With no stored current place, the place with the lowest itemId counts as
                    // current.
                    val currentPlaceData = getCurrentPlace(currentPlace, audioTripWithPlaces.audioPlaces ?: emptyList())
                    val audioItems = prepareAudioItems(audioTripWithPlaces, currentPlaceData, visitedPlaces)
                    postWithDistinct(audioItems)
                }
            })
    }

    private fun prepareCurrentPlaceObserver(tripId: Int) {
        audioGuideManager.currentPlacesRepository.observeCurrentPlace(tripId)
            .observe(this, Observer { currentPlace ->
                launch(DispatcherProvider.IO) {
                    // Each observer rereads the other two sources, so whichever stream fires, the
                    // items come from a full snapshot.
                    if (currentPlace == null) return@launch
                    val audioTrip = audioGuideManager.audioTripRepository.getAudioTrip(tripId) ?: return@launch
                    val visitedPlaces = audioGuideManager.visitedPlacesRepository.getVisitedPlaces(tripId)
                    val audioItems = prepareAudioItems(audioTrip, currentPlace, visitedPlaces)
                    postWithDistinct(audioItems)
                }
            })
    }

    private fun prepareVisitedPlacesObserver(tripId: Int) {
        audioGuideManager.visitedPlacesRepository.observeVisitedPlaces(tripId)
            .observe(this, Observer { visitedPlaces ->
                launch(DispatcherProvider.IO) {
                    // If no trip is stored, visited place changes produce no new list.
                    val audioTrip = audioGuideManager.audioTripRepository.getAudioTrip(tripId) ?: return@launch
                    val currentPlace = audioGuideManager.currentPlacesRepository.getCurrentPlace(tripId)
                    val currentPlaceData = getCurrentPlace(currentPlace, audioTrip.audioPlaces ?: emptyList())
                    val audioItems = prepareAudioItems(audioTrip, currentPlaceData, visitedPlaces)
                    postWithDistinct(audioItems)
                }
            })
    }

    private fun prepareLocationObserver() {
        locationState.observe(this, Observer { state ->
            launch {
                val resultData = mutableResultData.value

                // Distances are only applied after a list exists, and only from a state that holds a
                // location. Location updates arriving earlier are not kept in the result.
                if (resultData != null && resultData is Lce.Content && state is LocationState.Success) {
                    val data = resultData.content
                    val updatedData = updateDistances(state.location, data)
                    // Assigns the value synchronously, so this launch must run on the main thread;
                    // it bypasses postWithDistinct and always replaces the list.
                    mutableResultData.value = Lce.Content(updatedData)
                }
            }
        })
    }

    private fun postWithDistinct(audioList: List<AudioItem>) {
        // Before the first content (null, Loading or Error), any list is posted without
        // comparison.
        if (mutableResultData.value is Lce.Content) {
            val resultData = (mutableResultData.value as Lce.Content<List<AudioItem>>)
            val oldList = resultData.content

            // Only changes to id, visited or current flags count; a list that differs in other
            // fields only is dropped.
            if (!areListEqual(audioList, oldList)) {
                locationState.value.let { locationState ->
                    if (locationState is LocationState.Success) {
                        // Items are changed in place, so the list posted below already carries the
                        // distances.
                        updateDistances(locationState.location, audioList)
                    }
                }

                // postValue is asynchronous, so a second call before it lands still compares
                // against the older value.
                mutableResultData.postValue(Lce.Content(audioList))
            }
        } else {
            mutableResultData.postValue(Lce.Content(audioList))
        }
    }

    private fun updateDistances(userLocation: Location, audioList: List<AudioItem>): List<AudioItem> {
        // map runs only for its effect: each item's distanceFromUser is set in place and the same
        // list is returned.
        audioList.map { audioItem ->
            val location = Location("location").apply {
                // A missing coordinate is taken as 0.0.
                latitude = audioItem.latitude ?: .0
                longitude = audioItem.longitude ?: .0
            }

            // Location.distanceTo gives the distance in metres.
            audioItem.distanceFromUser = userLocation.distanceTo(location)
        }

        return audioList
    }

    private fun areListEqual(newList: List<AudioItem>, oldList: List<AudioItem>): Boolean {
        if (newList.size != oldList.size) return false

        // Sorting by id makes the check ignore order. For example, new [2 visited, 1] against old
        // [1, 2 not visited] line up as 1 with 1, then 2 with 2, and the visited flag at index 1
        // differs, so the result is false.
        val sortedNewList = newList.sortedBy { audioItem -> audioItem.id }
        val sortedOldList = oldList.sortedBy { audioItem -> audioItem.id }
        sortedNewList.forEachIndexed { index, newAudioItem ->
            if (newAudioItem.id != sortedOldList[index].id) return false
            if (newAudioItem.isVisited != sortedOldList[index].isVisited) return false
            if (newAudioItem.isCurrentPlace != sortedOldList[index].isCurrentPlace) return false
        }

        return true
    }

    private fun getCurrentPlace(currentPlace: CurrentPlace?, audioPlace: List<AudioPlace>): CurrentPlace {
        return if (currentPlace != null) currentPlace
        else {
            // For places with itemIds 5, 3 and 8 this yields CurrentPlace(tripId, 3). first()
            // throws on an empty list, so callers must pass at least one place.
            val firstPlace = audioPlace.sortedBy { place -> place.itemId }.first()

            CurrentPlace(firstPlace.tripId, firstPlace.itemId)
        }
    }

    private fun prepareAudioItems(audioTripWithPlaces: AudioTripWithPlaces, currentPlace: CurrentPlace, visitedPlaces: List<VisitedPlace>): List<AudioItem> {
        // An item is visited when its itemId appears among the visited places, and current when it
        // matches the current itemId. Null audioPlaces gives an empty list.
        return audioTripWithPlaces.audioPlaces?.map { place ->
            AudioItem(
                place,
                visitedPlaces.map { it.itemId }.contains(place.itemId),
                place.itemId == currentPlace.itemId
            )
        } ?: emptyList()
    }
}
