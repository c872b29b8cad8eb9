package pl.norririo.library.mvvm.architecture.liveData

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Folds each value of source into the last state, starting from initial, and sets the result as
 * this LiveData's value (like Rx scan; the initial state itself is not set).
 */
fun <T, R> MediatorLiveData<T>.scanMap(initial: T, source: LiveData<R>, mapper: (T, R) -> T) {
    var lastState = initial
    addSource(source) { value ->
        lastState = mapper(lastState, value)
        this.value = lastState
    }
}
