/*
 * Lists the identities of the audio guide loading tasks, each pairing a string key with a TaskType
 * to satisfy ServiceTask. @Parcelize makes the enum Parcelable, so an entry can be written to a
 * Parcel.
 */
package pl.norririo.framework.treespot_audioguide_framework.backgroundTasks

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskType

@Parcelize
enum class AudioguideTaskConstants(override val key: String, override val type: TaskType) : ServiceTask, Parcelable {
    /**
     * All six entries share TaskType.LOADING_DATA; only the key tells them apart.
     */
    LOAD_FROM_TRIP_TASK("loadFromTripTask", TaskType.LOADING_DATA),
    LOAD_FROM_CATEGORY_TASK("loadFromCategoryTask", TaskType.LOADING_DATA),
    LOAD_FROM_PLACES_TASK("loadFromPlacesTask", TaskType.LOADING_DATA),
    LOAD_WITH_BEACON_FROM_TRIP_TASK("loadWithBeaconFromTripTask", TaskType.LOADING_DATA),
    LOAD_WITH_BEACON_FROM_PLACES_TASK("loadWithBeaconFromPlacesTask", TaskType.LOADING_DATA),
    LOAD_WITH_BEACON_FROM_CATEGORY_TASK("loadWithBeaconFromCategoryTask", TaskType.LOADING_DATA)
}
