package pl.norririo.library.location_provider_library.location

import android.location.Location

/**
 * What the user's location stream gives: a fix, or why there is none.
 */
sealed class LocationState {
    data class Success(val location: Location) : LocationState()
    object Disabled : LocationState()
    object PermissionDenied : LocationState()
    data class Error(val throwable: Throwable) : LocationState()
}
