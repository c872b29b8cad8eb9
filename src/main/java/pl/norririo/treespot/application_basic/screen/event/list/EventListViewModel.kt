package pl.norririo.treespot.application_basic.screen.event.list

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleEvent
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/**
 * The events of the event list, with their dates.
 */
class EventListViewModel : AbstractItemListViewModel<SimpleEvent>(ItemRepository(SimpleItemConverter()))
