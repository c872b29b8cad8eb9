package pl.norririo.treespot.application_basic.screen.article

import pl.norririo.treespot.application_basic.screen.event.list.EventListActivity

/**
 * The navigator's events: the articles of the events' category in the calendar event list.
 */
typealias ArticleEventListActivity = EventListActivity
