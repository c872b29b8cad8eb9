/*
 * Sets up two sort orders for Quest lists, by name and by distance, each wrapped in a
 * CollectionComparator with a string resource label and a numeric id, and lists both through
 * comparators. The labels are read when the object first loads, so
 * BaseTreespotApplication.application must be set by then.
 */
package pl.norririo.framework.treespot_quest_framework.entities

import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.R

object QuestComparator {
    val nameComparator = CollectionComparator<Quest>(
        name = BaseTreespotApplication.application.getString(R.string.sort_by_name),
        id = 1,
        false
    ) {first, second -> first.name.compareTo(second.name) }
    val distanceComparator = CollectionComparator<Quest>(
        name = BaseTreespotApplication.application.getString(R.string.sort_by_distance_from_current_location),
        id = 2,
        false
    ) {first, second ->
        // An unknown distance (-1) sorts after every known distance
        val firstDistance = if(first.numberDistanceFromUser == -1L) Long.MAX_VALUE else first.numberDistanceFromUser
        val secondDistance = if(second.numberDistanceFromUser == -1L) Long.MAX_VALUE else second.numberDistanceFromUser
        // Two unknown distances compare as 0; for 500 against -1, 500 < Long.MAX_VALUE gives -1.
        if(firstDistance < secondDistance) - 1 else if(firstDistance == secondDistance) 0 else 1
    }
    /**
     * A getter, so each read builds a new list, name comparator first.
     */
    val comparators: List<CollectionComparator<Quest>>
        get() = listOf(nameComparator, distanceComparator)
}
