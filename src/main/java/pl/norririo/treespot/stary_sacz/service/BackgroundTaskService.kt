/*
 * Runs a foreground service that builds its background task list from three providers and reports
 * progress through notifications made by notificationProvider. The companion start method launches
 * the service with a caller's Bundle. loadTaskList combines fixed provider tasks, a map-download
 * task configured from ApplicationSettings, and quest tasks that receive the extras Bundle it is
 * given.
 */
package pl.norririo.treespot.stary_sacz.service

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.NotificationExecuteBackgroundTaskService
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioGuideTaskProvider
import pl.norririo.framework.treespot_framework.backgroundTasks.TreespotTaskProvider
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.QuestTaskProvider
import pl.norririo.treespot.stary_sacz.ApplicationSettings
import pl.norririo.treespot.stary_sacz.R

class BackgroundTaskService : NotificationExecuteBackgroundTaskService() {

    override val emitter: TaskEmitter = TaskEmitter.BackgroundTaskEmitter

    override fun loadTaskList(extras: Bundle): List<BackgroundTask> {

        // Map bounds and zoom limits travel under plain string keys, so any rename must match
        // whatever reads this Bundle.
        val mapParams = Bundle().apply {
            putParcelable("offlineMapsBounds", ApplicationSettings.offlineMapsBounds)
            putSerializable("minOfflineMapsZoom", ApplicationSettings.minOfflineMapsZoom)
            putSerializable("maxOfflineMapsZoom", ApplicationSettings.maxOfflineMapsZoom)
        }

        // The order is Treespot tasks plus the map download, then quest tasks plus single-quest
        // media download and quest sending (both using extras), then beacon audio loading; run
        // lets each block refer to its provider's own tasks list.
        return TreespotTaskProvider()
            .run {
                tasks + getDownloadMapTask(mapParams)
            } + QuestTaskProvider().run {
            tasks + getDownloadMediaForSingleQuest(extras) + getSendQuestsTask(extras)
        } + AudioGuideTaskProvider().getLoadBeaconAudioFromPlacesTask(ApplicationSettings.BEACON_PARAM_ID)
    }

    override val UPDATE_NOTIFICATION_ID: Int = 1
    override val channelName = "Aktualizacje"

    /**
     * Each call, given a channel id, makes a new builder with the primary-dark colour, the intro
     * logo as small icon and the launcher icon decoded from resources as large icon.
     */
    override val notificationProvider: (channelId: String) -> NotificationCompat.Builder = {
        NotificationCompat.Builder(this, it)
            .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setSmallIcon(R.drawable.intro_logo)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
    }

    companion object {
        fun start(context: Context, bundle: Bundle) {
            // ContextCompat calls startForegroundService on newer platform versions and
            // startService on older ones.
            ContextCompat.startForegroundService(
                context,
                IntentFactory.createWithBundle(context, BackgroundTaskService::class.java, bundle)
            )
        }
    }
}
