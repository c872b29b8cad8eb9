/*
 * Checks two helpers under Robolectric: isConnectedViaWiFi answers from the active network's
 * transport and turns false without an active network, and trimQuotes handles a string that is a
 * single quote.
 */
package pl.norririo.library.android_utils_library

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class AndroidUtilsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun isConnectedViaWiFiFollowsTheActiveNetwork() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the current active network capabilities with only the given transport, replacing
        // those set by an earlier call.
        fun activeNetworkUses(transport: Int) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        }
        activeNetworkUses(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(context.isConnectedViaWiFi())
        activeNetworkUses(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertFalse(context.isConnectedViaWiFi())
        // With the default network inactive and no active network info, the check is false.
        shadowOf(connectivityManager).setDefaultNetworkActive(false)
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        assertFalse(context.isConnectedViaWiFi())
    }

    @Test
    fun trimQuotesTakesALoneQuote() {
        // The lone quote is removed and nothing is left.
        assertEquals("", "\"".trimQuotes())
    }
}
