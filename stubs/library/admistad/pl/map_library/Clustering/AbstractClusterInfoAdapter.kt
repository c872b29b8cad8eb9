// Stand-in for the in-house map library library.admistad.pl.map_library: builds the info window of
// a marker from its item (null for a cluster of several items).
package library.admistad.pl.map_library.Clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.Marker

abstract class AbstractClusterInfoAdapter<T : ClusterItem>(protected val context: Context) {

    protected val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private val loadedImages = HashMap<String, Bitmap>()

    abstract fun getInfoWindow(marker: Marker, item: T?): View

    abstract fun getInfoContents(marker: Marker, itemFromMarker: T?): Void?

    /**
     * A map draws an info window once, so after the picture arrives the window is built again,
     * and this time finds the picture loaded.
     */
    fun loadImageFromUrl(url: String, imageView: ImageView, marker: Marker) {
        val loaded = loadedImages[url]
        if (loaded != null) {
            imageView.setImageBitmap(loaded)
            return
        }
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                loadedImages[url] = resource
                if (marker.isInfoWindowShown) marker.showInfoWindow()
            }

            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }
}
