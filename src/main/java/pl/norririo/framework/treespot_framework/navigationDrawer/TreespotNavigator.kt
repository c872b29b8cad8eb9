package pl.norririo.framework.treespot_framework.navigationDrawer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ApplicationTags
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.view_utils_library.onClick

/**
 * The navigator of an app's sections: each section's lambda opens its screen, from the intro's
 * button (id intro_<section>) and the side menu's (drawer_<section>) alike; introActivityClass is
 * the screen that clearStackStartIntro leaves alone on the back stack.
 */
abstract class TreespotNavigator(private val introActivityClass: Class<*>) : ProjectNavigator() {

    abstract val onEventClick: (Context) -> Unit
    abstract val onTripClick: (Context) -> Unit
    abstract val onPlaceClick: (Context) -> Unit
    abstract val onMapClick: (Context) -> Unit
    abstract val onPlannerClick: (Context) -> Unit
    abstract val onAboutClick: (Context) -> Unit
    abstract val onSettingsClick: (Context) -> Unit
    abstract val onPolicyPrivacyClick: (Context) -> Unit

    /**
     * With clear, a button first clears the back stack down to the intro. Buttons missing from
     * activityView are skipped.
     */
    override fun initCustomViews(context: Context, activityView: View, clear: Boolean) {
        listOf(
            R.id.intro_events to onEventClick, R.id.drawer_events to onEventClick,
            R.id.intro_trips to onTripClick, R.id.drawer_trips to onTripClick,
            R.id.intro_places to onPlaceClick, R.id.drawer_places to onPlaceClick,
            R.id.intro_map to onMapClick, R.id.drawer_map to onMapClick,
            R.id.intro_planner to onPlannerClick, R.id.drawer_planner to onPlannerClick,
            R.id.intro_about to onAboutClick, R.id.drawer_about to onAboutClick,
            R.id.intro_settings to onSettingsClick, R.id.drawer_settings to onSettingsClick,
            R.id.intro_policy_privacy to onPolicyPrivacyClick, R.id.drawer_policy_privacy to onPolicyPrivacyClick
        ).forEach { (id, open) ->
            activityView.findViewById<View>(id)?.onClick {
                if (clear) clearStackStartIntro(context)
                open(context)
            }
        }
    }

    /**
     * Opens the about screen and the privacy policy for their ApplicationTags; other tags are left
     * to the app's navigator.
     */
    override fun invoke(context: Context, tag: ActionTag, bundle: Bundle?) {
        when (tag) {
            ApplicationTags.aboutAppTag -> onAboutClick(context)
            ApplicationTags.policyPrivacyTag -> onPolicyPrivacyClick(context)
        }
    }

    /**
     * Closes every screen and opens the intro; a screen started next goes on top of it.
     */
    fun clearStackStartIntro(context: Context) {
        context.startWithDefaultAnimation(
            Intent(context, introActivityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
