/*
 * Ties a HorizontalPanoramaView to a lifecycle owner, registering its listener on resume and
 * releasing it on pause.
 */
package pl.norririo.library.horizontal_panorama_view

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class PanoramaObserver(private val horizontalPanoramaView: HorizontalPanoramaView) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        horizontalPanoramaView.registerListener()
    }

    /**
     * Unregisters first and then cancels pending tasks, so the paused view holds no active
     * listener or running work.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        horizontalPanoramaView.unregisterListener()
        horizontalPanoramaView.cancelTasks()
    }
}
