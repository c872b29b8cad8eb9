/*
 * Builds the map info window for a quest marker, reusing one inflated row view across markers and
 * filling it with the quest's picture and name.
 */
package pl.norririo.treespot.application_quest.screen.quest.map

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.model.Marker
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.treespot.application_quest.R

class QuestInfoWindowAdapter(context: Context)
    : AbstractClusterInfoAdapter<Quest>(context) {

    /**
     * The cached row view is inflated on the first request and shared by every later window.
     */
    private var view: View? = null

    override fun getInfoContents(marker: Marker, itemFromMarker: Quest?): Void? {
        return null
    }

    override fun getInfoWindow(marker: Marker, item: Quest?): View {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.simple_info_window_row, null)
        }
        val localView = view!!
        // With a null item the cached view is returned unchanged, still holding whatever was last
        // written to it.
        item?.let { quest ->
            if (quest.photo.isNotEmpty()) {
                loadImageFromUrl(UrlProvider.getQuestPictureUrl(quest.id), localView.findViewById(R.id.place_image), marker)
            } else {
                localView.findViewById<ImageView>(R.id.place_image).setImageResource(R.drawable.no_photo)
            }
            localView.findViewById<TextView>(R.id.place_name).text = quest.name
        }
        return localView
    }

}
