package pl.norririo.library.location_provider_library.location

/**
 * The latest state of the user's location stream, so a screen can start from it at once. Disabled
 * until the stream has given a state.
 */
object LastLocation {
    var lastUserLocation: LocationState = LocationState.Disabled
}
