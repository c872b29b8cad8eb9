package pl.norririo.framework.treespot_framework.planner

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar

import pl.norririo.framework.treespot_framework.R

/**
 * Tells the user that an item went into the planner or out of it, at the bottom of the screen of
 * context (an activity; with any other context nothing is shown).
 */
class PlannerSnackbar(private val context: Context?) {

    fun showRemoved() {
        make(R.string.planner_item_removed)?.show()
    }

    /**
     * The snackbar's action runs showPlanner.
     */
    fun showAdded(showPlanner: () -> Unit) {
        make(R.string.planner_item_added)?.setAction(R.string.planner_show) { showPlanner() }?.show()
    }

    private fun make(@StringRes text: Int): Snackbar? =
        (context as? Activity)?.findViewById<View>(android.R.id.content)?.let { Snackbar.make(it, text, Snackbar.LENGTH_LONG) }
}
