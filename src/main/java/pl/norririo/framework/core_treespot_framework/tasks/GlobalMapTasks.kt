package pl.norririo.framework.core_treespot_framework.tasks

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Screen tasks (Bundle.putTask) of the global map: what it shows and lets the user do.
 */
@Parcelize
enum class GlobalMapTasks : Parcelable {
    SHOW_ALL_POIS,
    OBSERVE_SQL_SEGMENTS,
    ENABLE_POI_FILTER,
    LOAD_POIS_FROM_RAW_SQL
}
