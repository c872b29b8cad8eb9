/*
 * Builds the info window for a clustered map marker by reusing one inflated view and filling in
 * the place name of the marker's item, while the contents callback supplies nothing.
 */
package pl.norririo.treespot.application_audioguide.map

import android.content.Context
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.model.Marker

import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter

import pl.norririo.treespot.treespotaudioguide.R

class AudioPlaceInfoWindowAdapter(context: Context) : AbstractClusterInfoAdapter<AudioMarker>(context) {
    /**
     * Inflated on first use and then reused for every later marker.
     */
    private var view: View? = null

    override fun getInfoWindow(marker: Marker, itemFromMarker: AudioMarker?): View {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.audioguide_info_window_row, null)
        }
        view?.let {
            // With no item, the view keeps whatever name the previous marker left in it.
            if (itemFromMarker != null) {
                val txt = view!!.findViewById<TextView>(R.id.place_name)
                if (txt != null) {
                    txt.text = itemFromMarker.placeName
                }
            }
        }
        return view!!
    }

    override fun getInfoContents(marker: Marker, itemFromMarker: AudioMarker?): Void? {
        return null
    }
}
