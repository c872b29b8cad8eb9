/*
 * Checks HorizontalInfoPager. Each item shows an icon, and disabled items cannot be selected. The
 * bottom layout shows the selected item's label and info. A click on the bottom runs the selected
 * item's click with the data passed to setInfoItems.
 */
package pl.norririo.library.info_pager_library

import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HorizontalInfoPagerTest {

    @Test
    fun enabledItemsAreSelectedByTheirIconAndTheBottomRunsTheSelectedClick() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val pager = HorizontalInfoPager(activity, null)
        activity.setContentView(pager)
        val clicks = mutableListOf<Pair<String, Any?>>()
        // Each item's click records its label with the data it receives and returns that data.
        fun item(label: String, info: String, enabled: Boolean) = InfoItem(android.R.drawable.star_off, label, info,
            enabled, { data -> clicks.add(label to data); data }, null, null, android.R.drawable.star_on)
        pager.setBottomLayout(R.layout.info_pager_bottom_layout)
        pager.setInfoItems(listOf(item("call", "", false), item("map", "Rynek 1", true), item("write", "a@b.pl", true)), "the item")

        val icons = pager.getChildAt(0) as LinearLayout
        // Child 0 holds the icons; child 2 is the bottom layout.
        val bottom = pager.getChildAt(2)
        // The disabled entry is shown but cannot be picked; the first enabled one is selected.
        assertEquals(3, icons.childCount)
        assertFalse(icons.getChildAt(0).isEnabled)
        assertEquals("Rynek 1", bottom.findViewById<TextView>(R.id.info_pager_info).text)

        // Clicking the disabled icon leaves "map" selected, so the next bottom click runs map's
        // click.
        icons.getChildAt(0).performClick()
        bottom.performClick()
        // Selecting the third icon moves the bottom layout to "write".
        icons.getChildAt(2).performClick()
        assertEquals("write", bottom.findViewById<TextView>(R.id.info_pager_label).text)
        bottom.performClick()
        assertEquals(listOf("map" to "the item", "write" to "the item"), clicks)
    }
}
