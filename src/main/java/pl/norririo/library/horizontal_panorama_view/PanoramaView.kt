/*
 * Loads a panorama image with Glide into an ImageView inside a FrameLayout, sizes both to the
 * device height while keeping the image's aspect ratio, and scrolls the HorizontalScrollView that
 * holds them from gyroscope readings. The scroll view is found as the image view's grandparent.
 * setImage must finish loading, which sets width and ends in onImageReady, before setMarkers is
 * called. Markers are then placed by an AsyncTask whose progress callbacks add marker views on the
 * UI thread. Each marker view's id is the frame's id plus its index plus one, which is how
 * handleClick maps a clicked view back to its marker.
 */
package pl.norririo.library.horizontal_panorama_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import pl.norririo.library.horizontal_panorama_view.model.Marker
import pl.norririo.library.horizontal_panorama_view.model.Photo
import pl.norririo.library.horizontal_panorama_view.model.PhotoType
import pl.norririo.library.horizontal_panorama_view.utils.PositionGenerator
import pl.norririo.library.horizontal_panorama_view.utils.Rotation
import pl.norririo.library.horizontal_panorama_view.utils.Utils
import java.io.File

class PanoramaView(
    private val context: Context
) : SensorEventListener {

    companion object {
        private const val SENSITIVITY = 50
    }

    private var imageView: ImageView? = null
    private var view: FrameLayout? = null
    /**
     * -1 means no image has been loaded yet; setMarkers refuses to run while it holds.
     */
    private var width: Int = -1
    private var height: Int = 0
    /**
     * Set to the scaled image width in prepareViews and used as the bound for sensor scrolling.
     */
    private var maxScroll: Int = 0
    /**
     * Carried across sensor events as the previous value passed to Utils.smooth.
     */
    private var smoothedValue: Float = 0.toFloat()
    private var onViewClick: OnViewClick? = null
    /**
     * Kept so a running task can be cancelled when setMarkers is called again.
     */
    private var setMarkersTask: SetMarkers? = null
    /**
     * imageViews and markerList are parallel: index i in both is the same marker, since they are
     * appended together in onProgressUpdate and cleared together in setMarkers.
     */
    private val imageViews = ArrayList<ImageView>()
    private val markerList = ArrayList<Marker>()
    private var markerDefault: Int = 0
    private var markerActive: Int = 0

    private val sensorManager by lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    /**
     * getDefaultSensor returns null on devices without a gyroscope.
     */
    private val sensor by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) }

    fun setImage(
        view: FrameLayout,
        image: ImageView,
        photo: Photo,
        imageListener: HorizontalPanoramaView.ImageListener?
    ): PanoramaView {
        this.imageView = image
        this.view = view

        // The branch picks the Glide load overload from photo.type; the cast throws
        // ClassCastException if photo.file does not match that type.
        val glideRequest = Glide.with(context)
        when (photo.type) {
            PhotoType.URL -> glideRequest.load(photo.file as String)
            PhotoType.FILE -> glideRequest.load(photo.file as File)
            PhotoType.RESOURCE -> glideRequest.load(photo.file as Int)
            PhotoType.DRAWABLE -> glideRequest.load(photo.file as Drawable)
        }
            .into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>
            ) {
                // Scales the width to the device height, multiplying before the integer division:
                // a 4000x1000 image on a 2000 px tall screen gives 4000 * 2000 / 1000 = 8000.
                width =
                    resource.intrinsicWidth * Utils.getDeviceHeight(this@PanoramaView.context) / resource.intrinsicHeight
                height = Utils.getDeviceHeight(this@PanoramaView.context)
                imageView?.setImageDrawable(resource)
                prepareViews()
                imageListener?.onImageReady()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                imageListener?.onImageFailed()
            }
        })

        return this
    }

    private fun prepareViews() {
        // The frame gets the same size as the image, so marker margins inside it line up with
        // image pixels.
        imageView?.layoutParams = FrameLayout.LayoutParams(width, height)
        view?.layoutParams = FrameLayout.LayoutParams(width, height)
        // A tap on the panorama itself deselects every marker before notifying the listener.
        view?.setOnClickListener {
            imageViews.forEach { setImage(it, false) }
            onViewClick?.onPanoramaClick()
        }
        maxScroll = width
        // After layout, the scroll view only moves from the sensor or center, not from touch.
        setScrollingEnabled(false)
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun setScrollingEnabled(enabled: Boolean) {
        // Consuming the touch events blocks manual scrolling
        val scrollingChecker = View.OnTouchListener { _, _ -> !enabled }
        (imageView?.parent?.parent as? HorizontalScrollView)?.setOnTouchListener(scrollingChecker)
    }

    fun setOnViewClick(onViewClick: OnViewClick) {
        this.onViewClick = onViewClick
    }

    fun setMarkers(
        markers: List<Int>,
        markerDefault: Int,
        markerActive: Int
    ) {
        if (width == -1) {
            throw RuntimeException("Render image before setting markers! If you load image asynchronously call setMarkers method in onImageReady callback")
        }

        this.markerDefault = markerDefault
        this.markerActive = markerActive

        // Both lists are emptied before the new task starts, so its first marker gets index 0 and
        // view id frame id + 1.
        markerList.clear()
        imageViews.clear()
        view?.removeAllViews()

        // The old task stops adding views once cancelled, because onProgressUpdate checks
        // isCancelled.
        if (setMarkersTask != null) {
            cancelTasks()
        }
        setMarkersTask = SetMarkers()
        setMarkersTask?.execute(markers)
    }

    /**
     * Deselects all markers, then selects the one whose view id matches: with frame id 100, id 103
     * is index 2. Returns that marker's id, or -1 when no marker matches.
     */
    internal fun handleClick(id: Int): Long {
        imageViews.forEach { setImage(it, false) }

        var markerId: Long = -1
        val startIndex = (view?.id ?: 0) + 1
        markerList.forEachIndexed { index, marker ->
            if (startIndex + index == id) {
                markerId = markerList[index].id.toLong()
                setImage(imageViews[index], true)
            }
        }
        return markerId
    }

    private fun setImage(
        image: ImageView,
        selected: Boolean
    ) {
        val drawable = if (selected) {
            markerActive
        } else {
            markerDefault
        }

        image.setImageDrawable(ContextCompat.getDrawable(context, drawable))
    }

    @SuppressLint("ObsoleteSdkInt")
    fun center(): PanoramaView {
        // post runs after layout, so both widths are measured; an 8000 px image in a 1080 px
        // scroll view scrolls to 3460.
        imageView?.let {
            it.post {
                val scrollView = it.parent?.parent as? HorizontalScrollView
                scrollView?.scrollTo((it.width - scrollView.width) / 2, 0)
            }
        }
        return this
    }

    internal fun registerListener() {
        // Readings arrive at the SENSOR_DELAY_GAME rate until unRegisterListener is called.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    internal fun unRegisterListener() {
        sensorManager.unregisterListener(this)
    }

    internal fun cancelTasks() {
        setMarkersTask?.cancel(true)
    }

    /**
     * Positions are computed in the background; marker views are created and added in
     * onProgressUpdate on the UI thread.
     */
    inner class SetMarkers : AsyncTask<List<Int>, Marker, Void>() {

        override fun doInBackground(vararg arrays: List<Int>): Void? {
            // This run's own markers, so createPosition sees every earlier one while the lists
            // and views are changed only on the UI thread, in onProgressUpdate.
            val placed = ArrayList<Marker>()
            for (markerId in arrays[0]) {
                if (isCancelled) break
                // Each position is generated against the current image size and all markers placed
                // earlier in this run.
                val position = PositionGenerator(context, height, width)
                    .createPosition(markerId, placed)
                placed.add(Marker(markerId, position, false))
                publishProgress(placed.last())
            }
            return null
        }

        override fun onProgressUpdate(vararg values: Marker) {
            super.onProgressUpdate(*values)

            // Progress still queued from a cancelled task is dropped, so it cannot add to lists
            // that setMarkers just cleared.
            if (!isCancelled) {
                markerList.add(values[0])
                val index = markerList.size - 1

                val marker = ImageView(context)
                // Matches the id scheme decoded in handleClick.
                marker.id = (view?.id ?: 0) + index + 1
                marker.setImageDrawable(ContextCompat.getDrawable(context, markerDefault))
                marker.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // The left and top margins put the marker's top-left corner at its generated
                    // position.
                    setMargins(
                        markerList[index].position.x.toInt(),
                        markerList[index].position.y.toInt(),
                        0,
                        0
                    )
                }
                // handleClick marks this marker active and returns its id for onMarkerClick.
                marker.setOnClickListener { onViewClick?.onMarkerClick(handleClick(it.id)) }

                imageViews.add(marker)
                view?.addView(marker)
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent) {

        // Rotation rate around the axis that is vertical in the current screen orientation
        val rotationRate: Float = when (Utils.getRotation(context)) {
            Rotation.PORTRAIT -> -event.values[1]
            Rotation.LANDSCAPE -> -event.values[0]
            Rotation.REVERSE_PORTRAIT -> event.values[1]
            Rotation.REVERSE_LANDSCAPE -> event.values[0]
        }

        // Gyroscope rates are in rad/s; scaling by SENSITIVITY turns 0.4 rad/s into 20 before
        // smoothing.
        smoothedValue = Utils.smooth(rotationRate * SENSITIVITY, smoothedValue)
        var newScrollValue = smoothedValue

        // Limits the step so scrollX + step stays within -maxScroll to maxScroll: with maxScroll
        // 8000, scrollX 7990 and a step of 20, the step becomes 10.
        val scrollX = (imageView?.parent?.parent as HorizontalScrollView).scrollX
        if (scrollX + newScrollValue >= maxScroll)
            newScrollValue = (maxScroll - scrollX).toFloat()
        if (scrollX + newScrollValue <= -maxScroll)
            newScrollValue = (-maxScroll - scrollX).toFloat()

        (imageView?.parent?.parent as HorizontalScrollView).scrollBy(newScrollValue.toInt(), 0)
    }

    /**
     * Accuracy changes do not affect scrolling.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit

    /**
     * Receives taps on the panorama background and on markers, the latter with the marker id or
     * -1.
     */
    interface OnViewClick {
        fun onPanoramaClick()
        fun onMarkerClick(markerId: Long)
    }
}
