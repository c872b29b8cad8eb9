package pl.norririo.framework.core.taskSystem

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import pl.norririo.framework.core.extensions.getServiceTasks
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A foreground service that runs, one after another on its worker thread, the tasks of
 * [loadTaskList] whose keys its start Intent's extras list (putServiceTask), lowest number first,
 * a task listed twice at each of its numbers; the offline data's downloads come after the rest,
 * as they fetch the files of the rows that the updates write.
 * The notification shows the running task's name and progress; [emitter] gives WORKING per task
 * start and progress, ERROR per failure and IDLE once nothing is queued, and the service then stops.
 */
abstract class NotificationExecuteBackgroundTaskService : Service() {

    abstract val emitter: TaskEmitter
    abstract val UPDATE_NOTIFICATION_ID: Int
    abstract val channelName: String
    /**
     * The notification's base (icon, colour) for a channel id.
     */
    abstract val notificationProvider: (channelId: String) -> NotificationCompat.Builder

    /**
     * Every task this service can run, built for the start Intent's [extras].
     */
    abstract fun loadTaskList(extras: Bundle): List<BackgroundTask>

    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var queuedRuns = 0
    private lateinit var notificationBuilder: NotificationCompat.Builder

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (queuedRuns == 0) startForegroundNotification()
        queuedRuns++
        val extras = intent?.extras ?: Bundle()
        worker.execute {
            runTasks(extras)
            mainHandler.post { onRunFinished(startId) }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        worker.shutdownNow()
        super.onDestroy()
    }

    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        notificationBuilder = notificationProvider(CHANNEL_ID)
            .setOnlyAlertOnce(true)
            .setProgress(100, 0, true)
        startForeground(UPDATE_NOTIFICATION_ID, notificationBuilder.build())
    }

    private fun runTasks(extras: Bundle) {
        val tasks = loadTaskList(extras)
        extras.getServiceTasks()
            .mapNotNull { (key, priority) -> tasks.firstOrNull { it.task.key == key }?.to(priority) }
            .sortedWith(compareBy({ it.first.task.type in OFFLINE_DATA }, { it.second }))
            .forEach { (task, _) ->
                emitter.emit(TaskServiceState.WORKING(null))
                try {
                    task.doExecute(::onProgress) { emitter.emit(it) }
                } catch (e: Exception) {
                    emitter.emit(TaskServiceState.ERROR(RequestFailure(e), code = UNKNOWN_ERROR_CODE))
                }
            }
    }

    private fun onProgress(state: TaskState) {
        notificationBuilder.setContentTitle(state.name).setProgress(100, state.progress, false)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(UPDATE_NOTIFICATION_ID, notificationBuilder.build())
        emitter.emit(TaskServiceState.WORKING(state))
    }

    private fun onRunFinished(startId: Int) {
        queuedRuns--
        if (queuedRuns == 0) {
            emitter.emit(TaskServiceState.IDLE)
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf(startId)
        }
    }

    companion object {
        const val CHANNEL_ID = "background_tasks"
        /**
         * The code of an error thrown by a task rather than reported by it.
         */
        const val UNKNOWN_ERROR_CODE = -1
        private val OFFLINE_DATA = setOf(TaskType.OFFLINE_PHOTOS, TaskType.OFFLINE_MULTIMEDIA)
    }
}
