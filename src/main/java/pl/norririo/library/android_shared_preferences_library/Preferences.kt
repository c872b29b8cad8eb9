package pl.norririo.library.android_shared_preferences_library

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A private SharedPreferences file called name. Subclasses declare their values as delegated
 * properties (var x by BoolPref(KEY, default)) or use prefs and editor directly.
 */
open class Preferences(name: String, context: Context) {

    protected val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A new editor on each read; changes are kept once it is applied.
     */
    protected val editor: SharedPreferences.Editor get() = prefs.edit()

    inner class BoolPref(private val key: String, private val default: Boolean) : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean = prefs.getBoolean(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            editor.putBoolean(key, value).apply()
        }
    }

    /**
     * SharedPreferences holds no bytes, so the array is kept as a Base64 string.
     */
    inner class ByteArrayPref(private val key: String, private val default: ByteArray) : ReadWriteProperty<Any, ByteArray> {
        override fun getValue(thisRef: Any, property: KProperty<*>): ByteArray =
            prefs.getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: default

        override fun setValue(thisRef: Any, property: KProperty<*>, value: ByteArray) {
            editor.putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply()
        }
    }
}
