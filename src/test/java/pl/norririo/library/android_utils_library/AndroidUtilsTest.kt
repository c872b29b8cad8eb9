package pl.norririo.library.android_utils_library

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AndroidUtilsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun isConnectedViaWiFiFollowsTheActiveNetwork() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        fun activeNetworkUses(transport: Int) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        }
        activeNetworkUses(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(context.isConnectedViaWiFi())
        activeNetworkUses(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertFalse(context.isConnectedViaWiFi())
        shadowOf(connectivityManager).setDefaultNetworkActive(false)
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        assertFalse(context.isConnectedViaWiFi())
    }

    @Test
    fun doAsyncRunsOffTheMainThreadAndUiThreadComesBack() {
        val mainThread = Thread.currentThread()
        val threads = mutableListOf<Thread>()
        val done = CountDownLatch(1)
        "receiver".doAsync {
            threads.add(Thread.currentThread())
            uiThread { receiver ->
                threads.add(Thread.currentThread())
                assertEquals("receiver", receiver)
            }
            done.countDown()
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, threads.size)
        assertNotEquals(mainThread, threads[0])
        assertEquals(mainThread, threads[1])
    }

    @Test
    fun toDefaultStringSortsAsTheDateDoes() {
        val date = Calendar.getInstance().apply { set(2019, Calendar.JULY, 1, 23, 59, 7) }.time
        assertEquals("2019-07-01 23:59:07", date.toDefaultString())
    }
}
