/*
 * Starts the compass sensor when its owner is resumed and stops it when the owner is paused. It
 * works once added as an observer to the owner's lifecycle.
 */
package pl.norririo.library.compass_view.provider

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs the compass while its owner is resumed.
 */
class CompassLifecycleObserver(private val compassManager: CompassManager) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> compassManager.start()
            // Every other event is ignored, so the sensor stays as the last resume or pause left
            // it.
            Lifecycle.Event.ON_PAUSE -> compassManager.stop()
            else -> {}
        }
    }
}
