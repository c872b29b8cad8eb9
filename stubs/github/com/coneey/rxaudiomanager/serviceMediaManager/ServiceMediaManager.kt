// Stand-in for the audio player library github.com.coneey.rxaudiomanager: its media manager that
// plays from a service. Here it plays from the application's context, which outlives the screens
// as that service does.
package github.com.coneey.rxaudiomanager.serviceMediaManager

import android.content.Context
import github.com.coneey.rxaudiomanager.simpleMediaManager.MediaManager

class ServiceMediaManager(context: Context) : MediaManager(context.applicationContext)
