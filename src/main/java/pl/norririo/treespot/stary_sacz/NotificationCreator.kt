/*
 * Supplies the look of push notifications: a red base colour, the launcher small icon, and a
 * channel id, channel name and title read from string resources through the application on every
 * call.
 */
package pl.norririo.treespot.stary_sacz

import android.graphics.Color

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

import rx_fcm.Message
import rx_fcm.client.AbstractNotificationCreator

object NotificationCreator : AbstractNotificationCreator() {
    override fun getBaseNotColor() = Color.RED
    override fun getChannelId() = BaseTreespotApplication.application.getString(R.string.channel_id)
    override fun getTitle() = BaseTreespotApplication.application.getString(R.string.app_name)
    override fun getChannelName() = BaseTreespotApplication.application.getString(R.string.app_name)
    override fun getSmallIconResId() = R.mipmap.ic_launcher

    /**
     * Only prints the payload keys and the sender to standard output; the message data is not
     * otherwise handled here.
     */
    override fun parseNotificationData(it: Message) {
        println("PUSH IN PARSER ${it.payload().keys.toList()} ${it.from()}")
    }
}
