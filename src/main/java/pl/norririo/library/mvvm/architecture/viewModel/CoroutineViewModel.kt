package pl.norririo.library.mvvm.architecture.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import kotlin.coroutines.CoroutineContext

/**
 * A ViewModel that is its own coroutine scope (main thread by default) and lifecycle owner: its
 * coroutines and the LiveData it observes live until the ViewModel is cleared.
 */
abstract class CoroutineViewModel : ViewModel(), CoroutineScope, LifecycleOwner {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    private val lifecycleRegistry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }

    private var started = false

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * Runs doStart on the first call only, so a screen that is shown again does not load twice.
     */
    fun start() {
        if (started) return
        started = true
        doStart()
    }

    protected open fun doStart() {}

    override fun onCleared() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        cancel()
        super.onCleared()
    }
}
