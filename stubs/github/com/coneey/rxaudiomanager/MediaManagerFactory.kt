// Stand-in for the audio player library github.com.coneey.rxaudiomanager: makes its media managers.
package github.com.coneey.rxaudiomanager

import android.content.Context
import github.com.coneey.rxaudiomanager.serviceMediaManager.ServiceMediaManager
import github.com.coneey.rxaudiomanager.simpleMediaManager.MediaManager
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

object MediaManagerFactory {
    fun getMediaManager(context: Context): SimpleMediaManager = MediaManager(context.applicationContext)

    fun getServiceMediaManager(context: Context) = ServiceMediaManager(context)
}
