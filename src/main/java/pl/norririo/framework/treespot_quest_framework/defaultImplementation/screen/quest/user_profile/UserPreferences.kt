/*
 * Keeps the quest user's token and user name in a named preferences store, each saved as the byte
 * array returned by a Keychain built for that entry's key and read back through a Keychain with
 * the same key. Every successful save pushes true into a subject, so observers such as the profile
 * screen's ranking reload react to changes.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.security.InvalidKeyException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.android_shared_preferences_library.Preferences
import pl.norririo.library.android_shared_preferences_library.security.Keychain

object UserPreferences : Preferences("USER_PREFERENCES", BaseTreespotApplication.application) {

    private const val TOKEN = "QUEST_USER_TOKEN"
    private const val USER_NAME = "QUEST_USER_NAME"

    // Values are stored encrypted through the Keychain
    private var token by ByteArrayPref(TOKEN, ByteArray(0))
    private var userName by ByteArrayPref(USER_NAME, ByteArray(0))

    /**
     * Holds and replays the latest save notification to new subscribers; it has no value until the
     * first save.
     */
    private val preferencesState: Subject<Boolean> = BehaviorSubject.create()

    fun observe(): Observable<Boolean> {
        // startWith(false) gives each subscriber an immediate value, so combineLatest users need
        // not wait for a save.
        return preferencesState.startWith(false)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * If the Keychain throws, the stored bytes keep their old value and no notification is
     * emitted.
     */
    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun saveToken(token: String) {
        Keychain(BaseTreespotApplication.application, TOKEN).saveData(token).also {
            this.token = it
        }
        preferencesState.onNext(true)
    }

    fun loadToken(): String {
        // An empty byte array is the default for a never-saved entry and yields "" without
        // touching the Keychain.
        return if (token.isEmpty()) "" else Keychain(BaseTreespotApplication.application, TOKEN).loadData(token)
    }

    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun saveUserName(userName: String) {
        Keychain(BaseTreespotApplication.application, USER_NAME).saveData(userName).also {
            this.userName = it
        }
        preferencesState.onNext(true)
    }

    fun loadUserName(): String {
        // Same rule as the token: empty stored bytes return "", otherwise the Keychain for the
        // user name key decodes them.
        return if (userName.isEmpty()) "" else Keychain(BaseTreespotApplication.application, USER_NAME).loadData(userName)
    }
}
