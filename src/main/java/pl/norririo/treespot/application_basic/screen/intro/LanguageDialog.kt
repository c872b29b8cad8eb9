/*
 * Dialog offering three language choices. Tapping a flag saves that language code through
 * LanguageManager, restarts the intro activity and closes the dialog. It relies on its host
 * activity being IntroActivity and casts it on each use.
 */
package pl.norririo.treespot.application_basic.screen.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.treespot.application_basic.R

class LanguageDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created once per view; the cast throws if the dialog is shown from any other activity.
        val languageManager = LanguageManager(activity as IntroActivity)

        requireView().findViewById<ImageView>(R.id.language_pl).setOnClickListener {
            // Saving comes before the restart, so the fresh activity is created only after the
            // language has been set.
            languageManager.setLanguage(activity as IntroActivity, "pl")
            refreshActivity(activity as IntroActivity)
            // Dismissed after startActivity and finish have been requested, so the dialog closes
            // along with the old activity.
            dismiss()
        }

        // Same sequence as the pl choice, with this flag's code.
        requireView().findViewById<ImageView>(R.id.language_en).setOnClickListener {
            languageManager.setLanguage(activity as IntroActivity, "en")
            refreshActivity(activity as IntroActivity)
            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.language_sk).setOnClickListener {
            languageManager.setLanguage(activity as IntroActivity, "sk")
            refreshActivity(activity as IntroActivity)
            dismiss()
        }
    }

    /**
     * Starts a fresh instance of the configured intro activity in place of this one; does nothing
     * when the context isn't an AppCompatActivity.
     */
    private fun refreshActivity(context: Context) {
        if (context is AppCompatActivity) {
            val intent = Intent(context, BaseTreespotApplication.settings.introActivityClass)
            // Started through the fragment while its activity is still alive; finish comes after,
            // so the new activity is queued first.
            startActivity(intent)
            context.finish()
        }
    }
}
