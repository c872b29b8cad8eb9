/*
 * Shows a quest task as a panorama with a title and a tappable cloud marker. On view creation it
 * reads the QuestTask from the fragment arguments, sets the title, locks zoom and loads the task's
 * media file into the PanoramaView. Only after the image loads does it parse task.data, size a
 * QuestCloudCreator from that data and the image dimensions, and place one marker. Cloud clicks
 * are reported through panoramaCallback.
 */
package pl.norririo.framework.treespot_quest_framework.custom_fragment.panorama

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.entities.task.PanoramaData
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestTask
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.library.panorama_view.PanoramaView
import pl.norririo.library.panorama_view.StatusListener
import pl.norririo.library.panorama_view.model.Marker

class PanoramaFragment : ArgumentProcessorFragment() {

    /**
     * Invoked with true whenever the panorama reports a cloud click; while it is null the click is
     * ignored.
     */
    var panoramaCallback: ((Boolean) -> Unit)? = null

    override val layoutId: Int = R.layout.fragment_quest_panorama

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing task leaves the title untouched and loads no image, though the click listener
        // and zoom limits are still set.
        val questTask = arguments?.getQuestTask()

        requireView().findViewById<PanoramaView>(R.id.panorama).setOnCloudClickListener {
            panoramaCallback?.invoke(true)
        }

        // Equal min and max zoom of 1 keep the panorama at a fixed scale.
        requireView().findViewById<PanoramaView>(R.id.panorama).apply {
            minZoom = 1f
            maxZoom = 1f
        }
        questTask?.let { task ->
            requireView().findViewById<TextView>(R.id.title).text = task.text
            // If the provider returns null for the task's media file, nothing is loaded and no
            // cloud or marker is created.
            BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST)
                .get(AbstractQuestSettings.getTaskMediaFile(task))?.let {
                    requireView().findViewById<PanoramaView>(R.id.panorama)
                        .setImage(it, object : StatusListener {

                            override fun onSuccess(drawable: Drawable) {

                                // task.data is parsed as PanoramaData JSON only once the image has
                                // loaded.
                                val panoramaData = Gson().fromJson(task.data, PanoramaData::class.java)

                                val pWidth = panoramaData.width.toFloat()
                                val pHeight = panoramaData.height.toFloat()
                                val imageHeight = drawable.intrinsicHeight.toFloat()

                                // Cloud height is image height times the data height and cloud
                                // width is image width times the data width; a 2000 wide, 1000
                                // high image with width 0.1 and height 0.2 gives 200 by 200, with
                                // 1000 passed as the reference height.
                                val cloudCreator = QuestCloudCreator(
                                    requireContext(),
                                    requireView().findViewById(R.id.panorama),
                                    imageHeight * pHeight,
                                    drawable.intrinsicWidth * pWidth,
                                    imageHeight
                                )

                                requireView().findViewById<PanoramaView>(R.id.panorama)
                                    .setCloudCreator(cloudCreator)

                                //add marker
                                val markers = mutableListOf<Marker>()
                                // The marker goes at x plus half the data width and y minus three
                                // quarters of the data height; with x 10, y 50, width 4 and height
                                // 8 it lands at 12, 44.
                                markers.add(
                                    Marker(
                                        "Krasnal",
                                        panoramaData.x + pWidth / 2f,
                                        panoramaData.y - pHeight / 2f - pHeight / 4f
                                    )
                                )
                                requireView().findViewById<PanoramaView>(R.id.panorama)
                                    .setMarkers(0.5f, markers)
                            }

                            override fun onError() {

                            }
                        })
                }
        }
    }
}
