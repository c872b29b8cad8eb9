/*
 * Checks that UserPreferences keeps the quest token encrypted in its shared preferences once
 * AndroidKeyStoreProvider is installed, yet loads it back unchanged.
 */
package pl.norririo.library.android_shared_preferences_library

import android.content.SharedPreferences
import android.util.Base64
import android_keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.UserPreferences

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    @Test
    fun theQuestTokenIsStoredEncryptedThroughTheKeychain() {
        AndroidKeyStoreProvider.install()
        UserPreferences.saveToken("zażółć token")

        // The raw stored value is reached through the private prefs field declared in Preferences,
        // read by reflection from the UserPreferences instance. It holds Base64 text, which is
        // decoded to bytes before the plain-text check.
        val prefs = Preferences::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(UserPreferences) as SharedPreferences
        val stored = Base64.decode(prefs.getString("QUEST_USER_TOKEN", null), Base64.NO_WRAP)
        assertFalse(String(stored, Charsets.ISO_8859_1).contains("token"))
        assertEquals("zażółć token", UserPreferences.loadToken())
    }
}
