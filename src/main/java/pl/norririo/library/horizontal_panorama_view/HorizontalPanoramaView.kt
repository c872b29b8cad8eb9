/*
 * A FrameLayout that stacks an ImageView and a marker overlay inside a horizontal scroll view,
 * then hands both to a PanoramaView helper, which gets the current Photo and the caller's
 * ImageListener. The photo comes either from the image_resource XML attribute at construction or
 * from a load overload, and each load stores it and renders right away. Listener registration,
 * task cancellation, markers, centering and scrolling are all forwarded to the same PanoramaView.
 */
package pl.norririo.library.horizontal_panorama_view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import pl.norririo.library.horizontal_panorama_view.model.Photo
import pl.norririo.library.horizontal_panorama_view.model.PhotoType
import java.io.File

class HorizontalPanoramaView(ctx: Context, attributeSet: AttributeSet) : FrameLayout(ctx, attributeSet) {

    private val markerLayout: FrameLayout
    private val imageView: ImageView
    private val panoramaView: PanoramaView
    private var imageListener: ImageListener? = null
    private var photo: Photo? = null

    init {
        // -1 marks a missing image_resource attribute, so only a real resource ID creates a
        // RESOURCE photo here; the typed array is recycled once the ID has been read.
        val typed = context.obtainStyledAttributes(attributeSet, R.styleable.HorizontalPanoramaView)
        val resourceImage = typed.getResourceId(R.styleable.HorizontalPanoramaView_image_resource, -1)
        typed.recycle()
        if (resourceImage != -1) {
            photo = Photo(PhotoType.RESOURCE, resourceImage)
        }

        // Clears any existing children so that this view holds only the scroll hierarchy built
        // below.
        removeAllViews()

        val scrollView = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }
        // The inner frame wraps the image, and the marker layer is added after it with
        // MATCH_PARENT, so the markers are drawn over the image and cover the image's size.
        val frameLayout = FrameLayout(context)
        imageView = ImageView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        markerLayout = FrameLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        frameLayout.addView(imageView)
        frameLayout.addView(markerLayout)
        scrollView.addView(frameLayout)
        addView(scrollView)

        // This is created after imageView and markerLayout because renderView hands both to it; at
        // the end of init it renders only when the XML attribute gave a photo.
        panoramaView = PanoramaView(context)

        renderView()
    }

    fun registerListener() {
        panoramaView.registerListener()
    }

    fun unregisterListener() {
        panoramaView.unRegisterListener()
    }

    fun cancelTasks() {
        panoramaView.cancelTasks()
    }

    /**
     * Each load overload replaces the photo and the listener, so a listener passed to an earlier
     * call gets no later callbacks from renderView.
     */
    fun load(drawable: Drawable, imageListener: ImageListener) {
        photo = Photo(PhotoType.DRAWABLE, drawable)
        this.imageListener = imageListener
        renderView()
    }

    fun load(file: File, imageListener: ImageListener) {
        photo = Photo(PhotoType.FILE, file)
        this.imageListener = imageListener
        renderView()
    }

    fun load(imageResource: Int, imageListener: ImageListener) {
        photo = Photo(PhotoType.RESOURCE, imageResource)
        this.imageListener = imageListener
        renderView()
    }

    fun load(imageUri: String, imageListener: ImageListener) {
        photo = Photo(PhotoType.URL, imageUri)
        this.imageListener = imageListener
        renderView()
    }

    fun resetMarkers() {
        Preferences(context).resetMarkers()
    }

    fun setMarkers(
        markers: List<Int>,
        markerDefault: Int,
        markerActive: Int,
        onViewClick: PanoramaView.OnViewClick,
    ) {
        panoramaView.setOnViewClick(onViewClick)
        panoramaView.setMarkers(markers, markerDefault, markerActive)
    }

    fun center() {
        panoramaView.center()
    }

    fun scrollingEnabled(enabled: Boolean) {
        panoramaView.setScrollingEnabled(enabled)
    }

    /**
     * Does nothing while photo is null; otherwise it sets the image together with the current
     * listener, which is null when the photo came from XML, and then centers.
     */
    private fun renderView() {
        photo?.let {
            panoramaView.setImage(markerLayout, imageView, it, imageListener)
            panoramaView.center()
        }
    }

    /**
     * Implemented by callers and passed through to PanoramaView.setImage to report whether the
     * image was ready or failed.
     */
    interface ImageListener {
        fun onImageReady()
        fun onImageFailed()
    }
}
