/*
 * Display row for one audio item, carrying the precomputed closest flag and exposing its distance
 * through DistanceEntity.
 */
package pl.norririo.treespot.application_audioguide.list

import pl.norririo.framework.treespot_audioguide_framework.DistanceEntity
import pl.norririo.library.baseEntity.Entity

class AudioListView(
    override val id: Int,
    val itemId: Int,
    val name: String,
    val isVisited: Boolean,
    val isClosest: Boolean,
    override val distanceFromUser: Number
) : Entity(id), DistanceEntity
