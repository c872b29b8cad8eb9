package pl.norririo.treespot.application_basic.screen.event.list

import pl.norririo.framework.treespot_framework.entities.SimpleEvent

/**
 * Hears each list of events that the event list loaded.
 */
interface OnItemsListener {
    fun onItemsLoaded(items: List<SimpleEvent>)
}
