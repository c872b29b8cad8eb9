/*
 * Checks that tasks chained with putTask survive a round trip through a Parcel and come back
 * ordered by priority. The task put with 1 comes first, then the other two in the order they were
 * put.
 */
package pl.norririo.framework.core.extensions

import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks

@RunWith(RobolectricTestRunner::class)
class BundleExtensionsTest {

    @Test
    fun chainedTasksAllStayHighestPriorityFirstAcrossAParcel() {
        val parcel = Parcel.obtain()
        parcel.writeBundle(Bundle().putTask(GlobalMapTasks.SHOW_ALL_POIS).putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS).putTask(GlobalMapTasks.ENABLE_POI_FILTER, 1))
        // The read must start from position 0, where the bundle was written.
        parcel.setDataPosition(0)
        assertEquals(listOf(GlobalMapTasks.ENABLE_POI_FILTER, GlobalMapTasks.SHOW_ALL_POIS, GlobalMapTasks.OBSERVE_SQL_SEGMENTS),
            parcel.readBundle(javaClass.classLoader)!!.getTasks())
    }
}
