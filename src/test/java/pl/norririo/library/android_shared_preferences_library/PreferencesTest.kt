package pl.norririo.library.android_shared_preferences_library

import android.content.Context
import android_keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.library.android_shared_preferences_library.security.Keychain
import java.security.GeneralSecurityException

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** Shaped like the app's ApplicationPreferences and UserPreferences. */
    private class UserPreferences(context: Context) : Preferences("USER_PREFERENCES", context) {
        var wasFirstTimeRun by BoolPref("WAS_FIRST_RUN", false)
        var token by ByteArrayPref("QUEST_USER_TOKEN", ByteArray(0))
    }

    @Test
    fun valuesOutliveThePreferencesThatWroteThem() {
        val first = UserPreferences(context)
        assertFalse(first.wasFirstTimeRun)
        assertEquals(0, first.token.size)

        first.wasFirstTimeRun = true
        first.token = byteArrayOf(0, -1, 7)

        val second = UserPreferences(context)
        assertTrue(second.wasFirstTimeRun)
        assertArrayEquals(byteArrayOf(0, -1, 7), second.token)
    }

    @Test
    fun keychainReadsBackWhatItsAliasSavedAndNothingElse() {
        AndroidKeyStoreProvider.install()
        UserPreferences(context).token = Keychain(context, "QUEST_USER_TOKEN").saveData("zażółć token")

        val stored = UserPreferences(context).token
        assertFalse(String(stored, Charsets.ISO_8859_1).contains("token"))
        // A new Keychain on the same alias finds the pair the first one made.
        assertEquals("zażółć token", Keychain(context, "QUEST_USER_TOKEN").loadData(stored))
        assertThrows(GeneralSecurityException::class.java) { Keychain(context, "QUEST_USER_NAME").loadData(stored) }
    }
}
