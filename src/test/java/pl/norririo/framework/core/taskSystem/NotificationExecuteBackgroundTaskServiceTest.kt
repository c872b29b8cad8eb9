package pl.norririo.framework.core.taskSystem

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import kotlinx.android.parcel.Parcelize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import java.io.IOException
import java.util.Collections

@Parcelize
enum class TestServiceTask(override val key: String, override val type: TaskType) : ServiceTask {
    DATABASE_TASK("databaseTask", TaskType.DATABASE),
    PHOTOS_TASK("photosTask", TaskType.OFFLINE_PHOTOS),
    SEND_TASK("sendTask", TaskType.SEND),
    UNLISTED_TASK("unlistedTask", TaskType.MULTIMEDIA)
}

class TestTaskService : NotificationExecuteBackgroundTaskService() {
    override val emitter: TaskEmitter = TaskEmitter.BackgroundTaskEmitter
    override val UPDATE_NOTIFICATION_ID = 7
    override val channelName = "Updates"
    override val notificationProvider: (String) -> NotificationCompat.Builder = {
        NotificationCompat.Builder(this, it).setSmallIcon(android.R.drawable.stat_sys_download)
    }

    override fun loadTaskList(extras: Bundle): List<BackgroundTask> = listOf(
        task(TestServiceTask.UNLISTED_TASK) { _, _ -> },
        task(TestServiceTask.SEND_TASK) { _, errorReceiver ->
            errorReceiver(TaskServiceState.ERROR(private = RequestFailure(IllegalStateException()), code = 4002)
                .also { it.customAttributes["quest"] = extras.getInt("quest") })
        },
        task(TestServiceTask.PHOTOS_TASK) { _, _ -> throw IOException("offline") },
        task(TestServiceTask.DATABASE_TASK) { receiver, _ ->
            receiver(TaskState("Database", TaskState.calcProgress(0, 2)))
            shownWhileRunning = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .activeNotifications.single { it.id == 7 }.notification
        }
    )

    private fun task(key: ServiceTask, work: (receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) -> Unit) =
        object : BackgroundTask(key) {
            override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
                ran += key
                work(receiver, errorReceiver)
            }
        }

    companion object {
        val ran: MutableList<ServiceTask> = Collections.synchronizedList(mutableListOf())
        @Volatile var shownWhileRunning: Notification? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class NotificationExecuteBackgroundTaskServiceTest {

    @Test
    fun listedTasksRunByPriorityReportingProgressAndErrorsThenTheServiceStops() {
        val states = Collections.synchronizedList(mutableListOf<TaskServiceState>())
        val subscription = TaskEmitter.BackgroundTaskEmitter.observeServiceState.subscribe { states += it }
        val bundle = Bundle()
            .putServiceTask(TestServiceTask.SEND_TASK, 20)
            .putServiceTask(TestServiceTask.DATABASE_TASK, 10)
            .putServiceTask(TestServiceTask.PHOTOS_TASK, 40)
            .putServiceTask(TestServiceTask.DATABASE_TASK, 60)
        bundle.putInt("quest", 12)
        val intent = IntentFactory.createWithBundle(RuntimeEnvironment.getApplication(), TestTaskService::class.java, bundle)

        val service = Robolectric.buildService(TestTaskService::class.java, intent).create().startCommand(0, 1).get()
        val deadline = System.currentTimeMillis() + 10_000
        while (TaskServiceState.IDLE !in states && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        subscription.dispose()

        assertEquals(listOf(TestServiceTask.DATABASE_TASK, TestServiceTask.PHOTOS_TASK, TestServiceTask.SEND_TASK), TestTaskService.ran)
        val shown = TestTaskService.shownWhileRunning!!
        assertEquals("Database", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(50, shown.extras.getInt(Notification.EXTRA_PROGRESS))

        assertEquals(50, (states.filterIsInstance<TaskServiceState.WORKING>().mapNotNull { it.taskState }.single()).progress)
        val errors = states.filterIsInstance<TaskServiceState.ERROR>()
        assertEquals(listOf(NotificationExecuteBackgroundTaskService.UNKNOWN_ERROR_CODE, 4002), errors.map { it.errorCode })
        assertTrue(errors[0].private.throwable is IOException)
        assertEquals(12, errors[1].customAttributes["quest"])
        assertSame(TaskServiceState.IDLE, states.last())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
