package pl.norririo.library.photopager

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A fragment holding one ViewPager. When scrollable, it moves to the next page every
 * scrollInterval milliseconds while resumed, and wraps to the first page after the last.
 */
abstract class BasePager : Fragment() {

    var scrollable = false
    var scrollInterval = 0
    protected var itemClick: (Int) -> Unit = {}
    protected var viewPager: ViewPager? = null
    private val handler = Handler(Looper.getMainLooper())
    private val scrollToNext = object : Runnable {
        override fun run() {
            viewPager?.let { pager ->
                val count = pager.adapter?.count ?: 0
                if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            }
            handler.postDelayed(this, scrollInterval.toLong())
        }
    }

    /** The page set is built from what load() was given. */
    protected abstract fun createAdapter(): PagerAdapter

    /** The callback gets the position of the clicked page. */
    fun setOnItemClick(click: (Int) -> Unit) {
        itemClick = click
    }

    /** Shows the loaded pages again; before the view exists, onCreateView does it. */
    protected fun refresh() {
        viewPager?.adapter = createAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A fixed id, so the page fragments restored by the child fragment manager find their
        // container.
        return ViewPager(inflater.context).apply {
            id = R.id.photopager_view_pager
            adapter = createAdapter()
            viewPager = this
        }
    }

    override fun onResume() {
        super.onResume()
        if (scrollable) handler.postDelayed(scrollToNext, scrollInterval.toLong())
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(scrollToNext)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewPager = null
    }
}
