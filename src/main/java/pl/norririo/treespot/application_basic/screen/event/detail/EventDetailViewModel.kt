package pl.norririo.treespot.application_basic.screen.event.detail

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/**
 * The event of an event's detail, with its multimedia.
 */
class EventDetailViewModel : AbstractItemDetailViewModel<Item>(ItemRepository(ItemConverter()))
