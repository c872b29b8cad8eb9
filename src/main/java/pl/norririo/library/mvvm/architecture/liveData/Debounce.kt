/*
 * Adds a LiveData extension that re-emits a source value only after milis pass with no newer
 * value.
 */
package pl.norririo.library.mvvm.architecture.liveData

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import pl.norririo.library.units_library.time.Millisecond

fun <T: Any> LiveData<T>.debounce(
    coroutineScope: CoroutineScope,
    milis: Millisecond = Millisecond(100L)
): LiveData<T> = MediatorLiveData<T>().apply {
    var debounceJob: Job? = null
    var lastValue: T? = null
    // Each new value cancels the pending job, so only a value followed by milis of silence is
    // posted. postValue is used because the job runs on Dispatchers.Default.
    addSource(this@debounce) { element ->
        debounceJob?.cancel()
        lastValue = element
        debounceJob = coroutineScope.launch(Dispatchers.Default) {
            delay(milis.value)
            postValue(lastValue)
        }
    }
}
