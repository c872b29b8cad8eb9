package pl.norririo.framework.core.extensions

import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core.taskSystem.TestServiceTask

@RunWith(RobolectricTestRunner::class)
class BundleExtensionsTest {

    @Test
    fun chainedTasksAllStayHighestPriorityFirstAcrossAParcel() {
        val bundle = Bundle()
            .putTask(TestServiceTask.DATABASE_TASK)
            .putTask(TestServiceTask.PHOTOS_TASK)
            .putTask(TestServiceTask.SEND_TASK, 1)
            .putTask(TestServiceTask.UNLISTED_TASK)
        val parcel = Parcel.obtain()
        parcel.writeBundle(bundle)
        parcel.setDataPosition(0)
        val received = parcel.readBundle(javaClass.classLoader)!!
        parcel.recycle()

        assertEquals(
            listOf(TestServiceTask.SEND_TASK, TestServiceTask.DATABASE_TASK, TestServiceTask.PHOTOS_TASK, TestServiceTask.UNLISTED_TASK),
            received.getTasks()
        )
    }
}
