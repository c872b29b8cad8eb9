package pl.norririo.framework.core_treespot_framework.settings.cache

import android.content.Context

import pl.norririo.framework.core_treespot_framework.settings.model.OfflineDataType
import pl.norririo.library.android_shared_preferences_library.Preferences

/**
 * What the user chose about keeping data up to date: whether downloads wait for Wi-Fi, and which
 * offline data is kept in step with the database (all off at first).
 */
class SynchronizationPreferences(context: Context) : Preferences(PREFERENCES_NAME, context) {

    private var overWifiOnly by BoolPref(OVER_WIFI_ONLY, false)

    fun synchronizeOverWifiOnly(): Boolean = overWifiOnly

    fun putSynchronizeOverWifi(overWifi: Boolean) {
        overWifiOnly = overWifi
    }

    fun isSynchronizationOn(type: OfflineDataType): Boolean = prefs.getBoolean(type.name, false)

    fun putSynchronization(type: OfflineDataType, on: Boolean) {
        editor.putBoolean(type.name, on).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "SYNCHRONIZATION_PREFERENCES"
        private const val OVER_WIFI_ONLY = "OVER_WIFI_ONLY"
    }
}
