package pl.norririo.library.panorama_view.viewer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import pl.norririo.library.panorama_view.model.RawMarker

/**
 * Makes the view (the cloud) shown on the panorama for each marker. The panorama places each cloud
 * it finds in viewHashMap under its marker's id and removes those in viewClouds when the markers
 * change, so createCloud must keep every view it makes in both. The default cloud is a location
 * icon.
 */
open class CloudCreator(private val context: Context) {
    val viewHashMap = HashMap<Int, View>()
    val viewClouds = mutableListOf<View>()

    open fun createCloud(rawMarker: RawMarker): View {
        val cloudView = ImageView(context)
        cloudView.setImageResource(android.R.drawable.ic_menu_mylocation)
        cloudView.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        viewHashMap[rawMarker.id] = cloudView
        viewClouds.add(cloudView)
        return cloudView
    }
}
