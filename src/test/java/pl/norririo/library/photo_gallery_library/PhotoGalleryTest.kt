/*
 * Checks the gallery fragment built by PhotoGalleryBuilder. It is committed with replace and given
 * four photo items before its view exists. It must then show one page per item at the builder's
 * starting position. After the activity is recreated, the fragment the FragmentManager restores
 * must still have four pages and the page last shown, without load being called again. The file
 * URLs need not exist, since only counts and positions are read.
 */
package pl.norririo.library.photo_gallery_library

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.photo_utils_library.Photo

@RunWith(RobolectricTestRunner::class)
class PhotoGalleryTest {

    @Test
    fun galleryOpensAtItsPositionAndKeepsItsPhotosWhenRecreated() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val gallery = PhotoGalleryBuilder().setCurrentItem(2).build()
        controller.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, gallery).commit()
        // Loaded after the commit and before the view exists, as QuestGalleryActivity does.
        gallery.load((1..4).map { PhotoItem(Photo.Url("file:///photos/$it.jpg")) })
        // The commit is asynchronous. Draining the main looper runs it and creates the view that
        // the casts below read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, (gallery.view as ViewPager).adapter!!.count)
        assertEquals(2, (gallery.view as ViewPager).currentItem)

        (gallery.view as ViewPager).currentItem = 3
        // Recreation saves and restores the fragment's state. The restored instance is looked up
        // by container id, not kept from before.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val restored = controller.get().supportFragmentManager.findFragmentById(android.R.id.content)!!
        assertEquals(4, (restored.view as ViewPager).adapter!!.count)
        assertEquals(3, (restored.view as ViewPager).currentItem)
    }
}
