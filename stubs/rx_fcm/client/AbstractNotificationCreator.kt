// Stand-in for the in-house push layer rx_fcm.client: turns a delivered message into an Android
// notification with the app's channel, title, colour and icon; the text is the payload's "body";
// a tap opens the app. Its notifications go under its own tag, so the app's own ids don't touch them.
package rx_fcm.client

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import rx_fcm.Message

abstract class AbstractNotificationCreator {

    private var notificationId = 0

    private companion object {
        const val TAG = "rx_fcm"
    }

    abstract fun getBaseNotColor(): Int
    abstract fun getChannelId(): String
    abstract fun getTitle(): String
    abstract fun getChannelName(): String
    abstract fun getSmallIconResId(): Int
    abstract fun parseNotificationData(it: Message)

    fun showNotification(context: Context, message: Message) {
        parseNotificationData(message)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(getChannelId(), getChannelName(), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, getChannelId())
            .setSmallIcon(getSmallIconResId())
            .setColor(getBaseNotColor())
            .setContentTitle(getTitle())
            .setContentText(message.payload()["body"])
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0,
                context.packageManager.getLaunchIntentForPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE))
            .build()
        manager.notify(TAG, notificationId++, notification)
    }
}
