/*
 * Hands out the audio-loading tasks typed only as BackgroundTask; every method just builds the
 * matching task from its ids and returns it without starting it.
 */
package pl.norririo.framework.treespot_audioguide_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.BackgroundTask

class AudioGuideTaskProvider {

    /**
     * LoadAudioFromCategoryTask is internal, so this method is how code outside the module obtains
     * it.
     */
    fun getLoadAudioFromCategoryTask(categoryId: Int): BackgroundTask {
        return LoadAudioFromCategoryTask(categoryId)
    }

    fun getLoadAudioFromTripTask(tripId: Int): BackgroundTask {
        return LoadAudioFromTripTask(tripId)
    }

    /**
     * Both ids are passed through unchanged; their use is decided by the task class.
     */
    fun getLoadBeaconAudioFromTripTask(tripId: Int, paramId: Int): BackgroundTask {
        return LoadBeaconAudioFromTripTask(tripId, paramId)
    }

    fun getLoadBeaconAudioFromPlacesTask(paramId: Int): BackgroundTask {
        return LoadBeaconAudioFromPlacesTask(paramId)
    }

    fun getLoadBeaconAudioFromCategoryTask(categoryId: Int, paramId: Int): BackgroundTask {
        return LoadBeaconAudioFromCategoryTask(categoryId, paramId)
    }

}
