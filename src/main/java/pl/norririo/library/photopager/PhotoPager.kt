package pl.norririo.library.photopager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

/**
 * A pager of photos loaded with Glide, one page for each photo id. A click on a photo reports
 * its position.
 */
class PhotoPager : BasePager() {

    var placeholder = 0
    var scaleType = ImageView.ScaleType.FIT_CENTER
    private var ids: List<Int> = emptyList()
    private var urlProvider: (Int) -> String = { "" }

    /** The provider gives the URL of the photo with the given id. */
    fun load(ids: List<Int>, urlProvider: (Int) -> String) {
        this.ids = ids
        this.urlProvider = urlProvider
        refresh()
    }

    override fun createAdapter(): PagerAdapter {
        val ids = ids
        val urlProvider = urlProvider
        return object : PagerAdapter() {
            override fun getCount() = ids.size

            override fun isViewFromObject(view: View, item: Any) = view == item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.scaleType = scaleType
                imageView.setOnClickListener { itemClick(position) }
                // The placeholder shows until the photo arrives, and stays if it cannot be loaded.
                Glide.with(this@PhotoPager).load(urlProvider(ids[position])).placeholder(placeholder).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
    }
}
