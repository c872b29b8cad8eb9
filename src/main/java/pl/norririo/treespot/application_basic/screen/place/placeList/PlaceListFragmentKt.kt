@file:JvmName("PlaceListFragmentKt")

package pl.norririo.treespot.application_basic.screen.place.placeList

import pl.norririo.framework.treespot_framework.entities.SimpleItem

/**
 * Stored in the item's custom attributes; a missing or non-Boolean value reads as false.
 */
var SimpleItem.isInPlanner: Boolean
    get() = customAttributes["SIMPLE_ITEM_IN_PLANNER"] as? Boolean ?: false
    set(value) {
        customAttributes["SIMPLE_ITEM_IN_PLANNER"] = value
    }
