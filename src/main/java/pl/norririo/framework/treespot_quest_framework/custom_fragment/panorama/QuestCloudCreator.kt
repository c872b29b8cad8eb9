/*
 * Builds the cloud views that the PanoramaView shows for markers. createCloud sizes each cloud by
 * scaling the panorama view's current size by the constructor's height and width relative to a
 * quarter of ph. It then records the view in the base class's viewHashMap and viewClouds.
 */
package pl.norririo.framework.treespot_quest_framework.custom_fragment.panorama

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.library.panorama_view.PanoramaView
import pl.norririo.library.panorama_view.model.RawMarker
import pl.norririo.library.panorama_view.viewer.CloudCreator

class QuestCloudCreator(
    private val context: Context,
    private val panoramaView: PanoramaView,
    val height: Float,
    val width: Float,
    private val ph: Float
) : CloudCreator(context) {
    override fun createCloud(rawMarker: RawMarker): View {
        val cloudView =
            LayoutInflater.from(context).inflate(R.layout.custom_cloud, null)
        // With ph 1000 the unit is 250, so height 200 gives normH 0.8, and a 600 pixel tall
        // panorama gives a 480 pixel cloud; since PanoramaFragment passes the image height as ph,
        // normH works out to four times the data height.
        val value = ph / 4f
        val normH = height / value
        val normW = width / value

        val mLPW = (panoramaView.width * normW).toInt()
        val mLPH = (panoramaView.height * normH).toInt()

        // Inflating with a null parent drops any root layout params from the XML, so explicit
        // params are set here.
        val cloudParam =
            FrameLayout.LayoutParams(mLPW, mLPH)
        cloudView.layoutParams = cloudParam

        viewHashMap[rawMarker.id] = cloudView
        viewClouds.add(cloudView)
        return cloudView
    }
}
