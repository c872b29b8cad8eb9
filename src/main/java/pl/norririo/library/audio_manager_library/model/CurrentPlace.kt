package pl.norririo.library.audio_manager_library.model

/**
 * The trip's place that was played last.
 */
data class CurrentPlace(val tripId: Int, val itemId: Int)
