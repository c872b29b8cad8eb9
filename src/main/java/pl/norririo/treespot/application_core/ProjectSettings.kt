/*
 * Groups fixed application values: the push event name, numeric category, parameter and trip ids,
 * and a store page URL.
 */
package pl.norririo.treespot.application_core

object ProjectSettings {
    const val PUSH_EVENT_NAME = "broadcast"
    val EVENTS_CATEGORY_ID = 74
    val ABOUT_REGION_CATEGORY_ID = 75
    val COUNTRY_PARAM_ID = 1
    val AUDIOGUIDE_TRIP_ID = 100
    val GOOGLE_PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.example.app"
}
