/*
 * Holds one audio guide place for display, built either field by field or from an AudioPlace plus
 * the visit flags.
 */
package pl.norririo.framework.treespot_audioguide_framework

import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.baseEntity.Entity

/**
 * isCurrentPlace, isVisited and distanceFromUser are var, so they can change after creation;
 * distanceFromUser starts at -1.
 */
data class AudioItem(
    override val id: Int,
    val itemId: Int = 0,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationRadius: Double = 20.0,
    val name: String = "",
    val position: Int = 0,
    val resourceId: Int = -1,
    val tripId: Int = 0,
    val url: String? = null,
    var isCurrentPlace: Boolean = false,
    var isVisited: Boolean = false,
    var distanceFromUser: Number = -1
) : Entity(id)
{

    /**
     * The arguments go in the primary constructor's order, so isCurrentPlace comes before
     * isVisited and uri fills url.
     */
    constructor(audioPlace: AudioPlace,
                isVisited : Boolean,
                isCurrentPlace: Boolean) : this(
        audioPlace.id.toInt(),
        audioPlace.itemId ,
        audioPlace.latitude,
        audioPlace.longitude,
        audioPlace.locationRadius,
        audioPlace.name,
        audioPlace.position,
        audioPlace.resourceId,
        audioPlace.tripId,
        audioPlace.uri,
        isCurrentPlace,
        isVisited,
        -1
        )


}
