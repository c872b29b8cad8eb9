/*
 * Exercises the two pager fragments built by PagerBuilder and ItemBuilder. Each is given ids and a
 * mapping before it is shown, then added to the activity's content container, and its root
 * ViewPager is inspected. The photo pager maps ids to file paths and is expected to keep its
 * placeholder drawable when a file cannot be loaded. The item pager maps ids to PageFragments and
 * advances by itself when scrolling is enabled. Both are expected to report clicks by page
 * position, not by id.
 */
package pl.norririo.library.photopager

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import pl.norririo.framework.core_treespot_framework.awaitMain

/** A page fragment showing the id it was made for. */
class PageFragment : Fragment() {
    /**
     * With no arguments the id reads as null, giving the text "page null".
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "page ${arguments?.getInt("id")}" }
}

@RunWith(RobolectricTestRunner::class)
class PagersTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val clicked = mutableListOf<Int>()

    /**
     * commitNow attaches the fragment at once, and the idle then runs anything it queued on the
     * main looper. The cast expects the pager's root view to be the ViewPager itself.
     */
    private fun show(pager: BasePager): ViewPager {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, pager).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return pager.view as ViewPager
    }

    /**
     * Searches only the ViewPager's current children. first throws when none matches, and the cast
     * requires every child to be a TextView.
     */
    private fun ViewPager.pageShowing(text: String) =
        (0 until childCount).map { getChildAt(it) }.first { (it as TextView).text == text }

    /**
     * True when the image's drawable was made from the resource given to setPlaceholder.
     */
    private fun placeholderShown(image: ImageView) =
        shadowOf(image.drawable).createdFromResId == android.R.drawable.star_on

    @Test
    fun photoPagerLoadsTheUrlsOfItsIdsAndReportsTheClickedPhoto() {
        val photo = File(activity.cacheDir, "7.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pager = PagerBuilder().setPlaceholder(android.R.drawable.star_on).build()
        pager.setOnItemClick { clicked.add(it) }
        // Loaded before it is shown, as the callers do.
        pager.load(listOf(5, 7)) { if (it == 7) photo.path else "${activity.cacheDir}/missing.png" }
        val viewPager = show(pager)
        assertEquals(2, viewPager.adapter!!.count)

        // Child 0 is the page for id 5, the missing file, and child 1 the page for id 7, the
        // written 8x8 PNG.
        val images = (0 until viewPager.childCount).map { viewPager.getChildAt(it) as ImageView }
        // The photo that exists arrives; the missing one keeps its placeholder.
        awaitMain(5) { images[1].drawable is BitmapDrawable && placeholderShown(images[1]).not() }
        assertTrue(placeholderShown(images[0]))
        images[1].performClick()
        // The listener receives page position 1, not the id 7.
        assertEquals(listOf(1), clicked)
    }

    @Test
    fun itemPagerShowsAFragmentPerIdScrollsAroundAndReportsTheClickedPage() {
        val pager = ItemBuilder().setScrollable(true, 5000).build()
        pager.setOnItemClick { clicked.add(it) }
        pager.load(listOf(11, 12)) { id -> PageFragment().apply { arguments = Bundle().apply { putInt("id", id) } } }
        val viewPager = show(pager)
        assertEquals(2, viewPager.adapter!!.count)

        viewPager.pageShowing("page 11").performClick()
        // Advancing the clock by 5000 ms, the value passed to setScrollable, moves one page
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertEquals(1, viewPager.currentItem)
        viewPager.pageShowing("page 12").performClick()
        // After the last page it starts again at the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        // The second advance goes from the last page, 1, back to 0.
        assertEquals(0, viewPager.currentItem)
        assertEquals(listOf(0, 1), clicked)
    }
}
