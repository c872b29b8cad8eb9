package pl.norririo.framework.core_treespot_framework.navigationDrawer

import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * Opens the app's sections: wires the menu and intro buttons found in a screen's view, and runs the
 * actions that screens ask for by tag.
 */
abstract class ProjectNavigator {

    /**
     * Wires the navigation buttons in activityView; clear says whether starting a section first
     * clears the back stack.
     */
    abstract fun initCustomViews(context: Context, activityView: View, clear: Boolean)

    /**
     * Runs the action of tag with bundle's data.
     */
    abstract operator fun invoke(context: Context, tag: ActionTag, bundle: Bundle? = null)
}
