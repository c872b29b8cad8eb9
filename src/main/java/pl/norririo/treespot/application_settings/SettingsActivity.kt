package pl.norririo.treespot.application_settings

import android.os.Bundle

import pl.norririo.framework.core_treespot_framework.base.AbstractBaseActivity

/**
 * The settings screen: it hosts SettingsFragment and owns the view models the fragment shares with
 * it (sharedViewModel), so they outlive the fragment's view.
 */
class SettingsActivity : AbstractBaseActivity() {

    override val layoutId: Int = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settings_container, SettingsFragment()).commit()
        }
    }
}
