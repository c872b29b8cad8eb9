/*
 * Identifiable entity that exposes its distance from the user as a Number.
 */
package pl.norririo.framework.treespot_audioguide_framework

import pl.norririo.library.baseEntity.IdentifiableEntity

interface DistanceEntity : IdentifiableEntity {
    val distanceFromUser: Number
}
