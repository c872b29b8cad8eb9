package pl.norririo.library.audio_manager_library.model

/**
 * A stored place of an audio trip. id is the stored row's; itemId the item it stands for;
 * position its number on the trip; resourceId stays -1, as no place plays from a resource.
 */
data class AudioPlace(
    val id: Long,
    val tripId: Int,
    val itemId: Int,
    val name: String,
    val uri: String?,
    val position: Int,
    val latitude: Double?,
    val longitude: Double?,
    val locationRadius: Double,
    val beaconId: String,
    val resourceId: Int = -1
)
