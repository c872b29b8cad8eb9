/*
 * Keeps two server times in a named preferences file, each getter giving 0 until its setter has
 * run; the database helper calls clear each time it makes the database, so no time stays recorded
 * for data the new file lacks.
 */
package pl.norririo.framework.core_database.databaseManager

import android.content.Context
import pl.norririo.library.android_shared_preferences_library.Preferences

/**
 * The server times whose data a manager's database holds, 0 for none, kept in the configuration's
 * preferences file.
 */
class DatabaseMemory(context: Context, name: String) : Preferences(name, context) {

    var lastModifiedQuestTime: Long
        get() = prefs.getLong(LAST_MODIFIED_QUEST_TIME, 0)
        set(value) = editor.putLong(LAST_MODIFIED_QUEST_TIME, value).apply()

    var lastModifiedDatabaseTime: Long
        get() = prefs.getLong(LAST_MODIFIED_DATABASE_TIME, 0)
        set(value) = editor.putLong(LAST_MODIFIED_DATABASE_TIME, value).apply()

    /**
     * Both times read 0 again afterwards.
     */
    fun clear() = editor.clear().apply()

    companion object {
        private const val LAST_MODIFIED_QUEST_TIME = "LAST_MODIFIED_QUEST_TIME"
        private const val LAST_MODIFIED_DATABASE_TIME = "LAST_MODIFIED_DATABASE_TIME"
    }
}
