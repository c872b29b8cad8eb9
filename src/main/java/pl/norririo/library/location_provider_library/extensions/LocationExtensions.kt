package pl.norririo.library.location_provider_library.extensions

import android.location.Location
import pl.norririo.library.location_provider_library.location.LocationState

/**
 * Same place: equal latitude and longitude.
 */
fun Location.isTheSame(other: Location): Boolean =
    latitude == other.latitude && longitude == other.longitude

/**
 * Two fixes are the same when they are at the same place; other states when they are of one kind.
 */
fun LocationState.isTheSameLocation(other: LocationState): Boolean =
    if (this is LocationState.Success && other is LocationState.Success) location.isTheSame(other.location)
    else this.javaClass == other.javaClass
