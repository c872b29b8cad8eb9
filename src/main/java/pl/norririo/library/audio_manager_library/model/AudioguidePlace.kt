package pl.norririo.library.audio_manager_library.model

/**
 * A place handed in to be stored as part of an audio trip.
 *
 * audioSrc: where to play it from (a URL for AudioType.URL); locationApiId: the item the place
 * stands for; sortNumber: its number on the trip, from 1; nearBeaconIds: the beacon that marks it
 * ("uuid/major/minor"), empty if none; locationRadius: how near the user must be, in metres.
 */
data class AudioguidePlace(
    val type: AudioType,
    val audioSrc: String,
    val name: String,
    val locationApiId: Int,
    val sortNumber: Int,
    val latitude: Double?,
    val longitude: Double?,
    val nearBeaconIds: String,
    val locationRadius: Double
)
