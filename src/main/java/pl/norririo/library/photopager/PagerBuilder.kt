package pl.norririo.library.photopager

import android.widget.ImageView
import androidx.annotation.DrawableRes

class PagerBuilder {

    private var scrollable = false
    private var scrollInterval = 0
    private var placeholder = 0
    private var scaleType = ImageView.ScaleType.FIT_CENTER

    /** When scrollable, the pager moves to the next photo every interval milliseconds. */
    fun setScrollable(scrollable: Boolean, interval: Int): PagerBuilder {
        this.scrollable = scrollable
        this.scrollInterval = interval
        return this
    }

    fun setPlaceholder(@DrawableRes placeholder: Int): PagerBuilder {
        this.placeholder = placeholder
        return this
    }

    fun setScaleType(scaleType: ImageView.ScaleType): PagerBuilder {
        this.scaleType = scaleType
        return this
    }

    fun build() = PhotoPager().also {
        it.scrollable = scrollable
        it.scrollInterval = scrollInterval
        it.placeholder = placeholder
        it.scaleType = scaleType
    }
}
