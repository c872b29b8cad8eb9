/*
 * Checks that CoroutineViewModel runs doStart once however often start is called, and that what
 * doStart sets up ends when the view model is cleared. The view model is made through a
 * ViewModelProvider over its own ViewModelStore, so store.clear() clears it as an owner would. A
 * LiveData value set after that must not be recorded.
 */
package pl.norririo.library.mvvm.architecture.viewModel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoroutineViewModelTest {

    private class LoadingViewModel(private val source: MutableLiveData<Int>) : CoroutineViewModel() {
        val seen = mutableListOf<Int>()
        var starts = 0

        /**
         * Uses the view model both as the lifecycle owner of the observation and as the scope of
         * the launch that records each value.
         */
        override fun doStart() {
            starts++
            source.observe(this, Observer { value -> launch { seen.add(value) } })
        }
    }

    @Test
    fun startsOnceAndObservesUntilCleared() {
        val source = MutableLiveData<Int>()
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LoadingViewModel(source) as T
        }).get(LoadingViewModel::class.java)
        viewModel.start()
        // The second call must not run doStart again, so starts stays at 1.
        viewModel.start()
        source.value = 1
        // Drains the main looper so the delivery of value 1 and its launched block run before the
        // view model is cleared.
        shadowOf(Looper.getMainLooper()).idle()
        // Clearing the store calls onCleared, after which value 2 is expected to go unrecorded.
        store.clear()
        source.value = 2
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, viewModel.starts)
        assertEquals(listOf(1), viewModel.seen)
    }
}
