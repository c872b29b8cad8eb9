package pl.norririo.library.audio_manager_library.service

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import pl.norririo.library.audio_manager_library.model.AudioPlace

/**
 * The active trip and the mode are kept in SharedPreferences; newAudioPlace gets each place that a
 * service found the user has reached.
 */
object AudioGuidePreferences : KoinComponent {

    private const val ACTIVE_TRIP_ID = "ACTIVE_TRIP_ID"
    private const val MODE = "MODE"

    private val preferences: SharedPreferences
        get() = get<Context>().getSharedPreferences("AUDIOGUIDE_PREFERENCES", Context.MODE_PRIVATE)

    var activeTripId: Int
        get() = preferences.getInt(ACTIVE_TRIP_ID, 0)
        set(value) = preferences.edit().putInt(ACTIVE_TRIP_ID, value).apply()

    var mode: AudioguideMode
        get() = AudioguideMode.valueOf(preferences.getString(MODE, null) ?: AudioguideMode.WITHOUT_ORDER.name)
        set(value) = preferences.edit().putString(MODE, value.name).apply()

    val newAudioPlace = MutableLiveData<AudioPlace>()
}
