/*
 * Keeps the ids of games waiting to be sent as one string set in a dedicated shared-preferences
 * file, and loads, adds and removes them through that single key.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.android_shared_preferences_library.Preferences

class GamesPreferences : Preferences("QUEST_GAMES_PREFERENCES", BaseTreespotApplication.application) {
    companion object {
        const val GAMES_TO_SEND = "GAMES_TO_SEND"
    }

    fun loadGamesToSend(): Set<String> = prefs.getStringSet(GAMES_TO_SEND, HashSet<String>()) ?: mutableSetOf()

    fun addGameToSend(id: String) {
        prefs.getStringSet(GAMES_TO_SEND, HashSet<String>())!!.let {
            // Copies the stored set before changing it, because the set returned by shared
            // preferences must not be modified in place; adding an id already present leaves the
            // set unchanged.
            val gamesToSend = HashSet(it)
            gamesToSend.add(id)
            editor.putStringSet(GAMES_TO_SEND, gamesToSend).apply()
        }
    }

    fun removeGameToSend(id: String) {
        prefs.getStringSet(GAMES_TO_SEND, HashSet<String>())!!.let {
            val gamesToSend = HashSet(it)
            gamesToSend.remove(id)
            editor.putStringSet(GAMES_TO_SEND, gamesToSend).apply()
        }
    }
}
