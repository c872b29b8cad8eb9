package pl.norririo.treespot.application_core

import android.os.Bundle

import pl.norririo.framework.core_treespot_framework.base.AbstractBaseActivity
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/**
 * A screen of the app whose navigation buttons (the side menu's and the intro's) are wired by the
 * app's navigator.
 */
abstract class BaseActivity : AbstractBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseTreespotApplication.projectNavigator.initCustomViews(this, window.decorView, false)
    }
}
