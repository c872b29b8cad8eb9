package pl.norririo.library.photo_gallery_library

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import pl.norririo.library.photo_utils_library.Photo

/**
 * Full-screen photos, one page each, swiped sideways. It opens at currentItem, and keeps its
 * photos and page when the fragment manager recreates it.
 */
class PhotoGallery : Fragment() {

    companion object {
        private const val ITEMS = "PHOTO_GALLERY_ITEMS"
        private const val CURRENT_ITEM = "PHOTO_GALLERY_CURRENT_ITEM"
    }

    var currentItem = 0
    private var items: List<PhotoItem> = emptyList()
    private var viewPager: ViewPager? = null

    /** Called before the view exists, the photos are shown once it is created. */
    fun load(items: List<PhotoItem>) {
        this.items = items
        viewPager?.let { show(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            @Suppress("UNCHECKED_CAST")
            items = savedInstanceState.getSerializable(ITEMS) as List<PhotoItem>
            currentItem = savedInstanceState.getInt(CURRENT_ITEM)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ViewPager(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            viewPager = this
            show(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(ITEMS, ArrayList(items))
        outState.putInt(CURRENT_ITEM, viewPager?.currentItem ?: currentItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewPager = null
    }

    private fun show(pager: ViewPager) {
        val items = items
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = items.size

            override fun isViewFromObject(view: View, item: Any) = view == item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                val model = when (val photo = items[position].photo) {
                    is Photo.Url -> photo.url
                }
                Glide.with(this@PhotoGallery).load(model).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        pager.currentItem = currentItem
    }
}
