package pl.norririo.framework.core_database.language

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the language the user picked (pl, en or sk) and puts it into effect: the texts of the
 * app's resources and the translations that queries join on. Made at the app's start, it puts the
 * saved choice into effect again.
 */
class LanguageManager(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    init {
        preferences.getString(LANGUAGE_KEY, null)?.let { apply(context, it) }
    }

    fun setLanguage(context: Context, language: String) {
        preferences.edit().putString(LANGUAGE_KEY, language).apply()
        apply(context, language)
    }

    private fun apply(context: Context, language: String) {
        val locale = Locale(language)
        currentLocale = locale
        Locale.setDefault(locale)
        listOf(context.resources, context.applicationContext.resources).forEach { resources ->
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    companion object {
        /**
         * The language in effect; null until one is picked.
         */
        var currentLocale: Locale? = null
            private set

        /**
         * The language of the translations read while none is picked.
         */
        const val DEFAULT_LANGUAGE = "pl"

        private const val PREFERENCES_NAME = "LANGUAGE_PREFERENCES"
        private const val LANGUAGE_KEY = "LANGUAGE"
    }
}
