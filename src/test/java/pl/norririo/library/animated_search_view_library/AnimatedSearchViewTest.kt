/*
 * Drives AnimatedSearchView inside a Robolectric activity. A click on its icon expands the view
 * and shows the text field, and collapse() clears the typed text and hides the field.
 */
package pl.norririo.library.animated_search_view_library

import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnimatedSearchViewTest {

    @Test
    fun iconExpandsTheFieldAndCollapsingClearsTheSearch() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val searchView = AnimatedSearchView(activity, null)
        activity.setContentView(searchView)
        // The icon is the view's second child.
        val icon = searchView.getChildAt(1)

        icon.performClick()
        assertTrue(searchView.isExpanded)
        assertEquals(View.VISIBLE, searchView.editText.visibility)
        searchView.editText.setText("zamek")

        searchView.collapse()
        // Runs the main-thread work that collapse() queued, so the state checks below see it
        // finished.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(searchView.isExpanded)
        assertEquals("", searchView.editText.text.toString())
        assertEquals(View.GONE, searchView.editText.visibility)
    }
}
