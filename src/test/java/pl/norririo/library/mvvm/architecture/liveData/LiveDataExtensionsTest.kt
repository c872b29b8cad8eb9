/*
 * Checks observeEvent on a LiveData of LifecycledObject values. Two observers are attached under
 * owners that are always resumed, and two events are posted, with the main looper drained after
 * each. The test expects every event to reach only the observer attached first: the later observer
 * gets neither the event already handled nor the new one.
 */
package pl.norririo.library.mvvm.architecture.liveData

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.lifecycledObject.LifecycledObject

@RunWith(RobolectricTestRunner::class)
class LiveDataExtensionsTest {

    /**
     * Its registry is set to RESUMED at construction and never moves, so an observer attached with
     * it is active at once and stays attached for the whole test.
     */
    private class Owner : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun observeEventHandsEachEventToOneObserverOnce() {
        val events = MutableLiveData<LifecycledObject<String>>()
        val first = mutableListOf<String>()
        events.observeEvent(Owner()) { first.add(it) }
        postEvent(events, "loaded")
        idleMain()
        // An observer that comes back later sees the LiveData's value but not the handled event.
        val second = mutableListOf<String>()
        events.observeEvent(Owner()) { second.add(it) }
        // Posted after the second observer is attached, yet expected to reach only the first one.
        postEvent(events, "next")
        idleMain()
        assertEquals(listOf("loaded", "next"), first)
        assertEquals(emptyList<String>(), second)
    }
}
