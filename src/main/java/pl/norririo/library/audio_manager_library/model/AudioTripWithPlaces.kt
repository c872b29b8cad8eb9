package pl.norririo.library.audio_manager_library.model

/**
 * A stored audio trip with its places in trip order.
 */
data class AudioTripWithPlaces(
    val id: Int,
    val name: String,
    val audioPlaces: List<AudioPlace>
)
