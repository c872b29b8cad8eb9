/*
 * Fills one audio guide list row from an AudioListView: the title, a marker icon, the row
 * background, the distance to the user and the next point indicator. bind sets every part for a
 * full bind, while the public setters and rebindDistanceFromUser let a payload bind refresh only
 * the parts that change. Every view reference is nullable and reached with a safe call, so a row
 * layout lacking one of the ids simply skips that part.
 */
package pl.norririo.treespot.application_audioguide.list

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.core.content.ContextCompat

import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.library.view_utils_library.backgroundColor
import pl.norririo.library.view_utils_library.textColor
import pl.norririo.library.view_utils_library.setVisibilityBoolean
import pl.norririo.treespot.application_audioguide.R

class AudioGuideBinder(itemView: View) {
    private val title: TextView? = itemView.findViewById(R.id.title)
    private val currentAudioplace: ImageView? = itemView.findViewById(R.id.current_audioplace)
    private val layout: View? = itemView.findViewById(R.id.layout)
    private val nextPoint: View? = itemView.findViewById(R.id.next_point)
    private val distanceFromUserIcon: ImageView? = itemView.findViewById(R.id.distance_from_user_icon)

    private val distanceFromUserTextViewSwitcher: TextSwitcher? =
        itemView.findViewById(R.id.distance_from_user_switcher)
    /**
     * Resolved once per binder from the application context and reused each time the distance
     * texts are restyled.
     */
    private val defaultDistanceFromUserTextColor: Int =
        ContextCompat.getColor(BaseTreespotApplication.application, R.color.secondAccentColor)

    fun bind(entity: AudioListView) {
        setItemTitle(title, entity)
        setAudioIcon(entity.isVisited, entity.isClosest)
        setVisitedPlaceLayout(entity.isVisited)
        rebindDistanceFromUser(entity.distanceFromUser)
        setClosestItem(entity.isClosest)
    }

    private fun customizeDistanceFromUser(textView: TextView) {
        textView.textColor = defaultDistanceFromUserTextColor
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
    }

    fun setClosestItem(isClosest: Boolean) {
        nextPoint?.setVisibilityBoolean(isClosest)
    }

    /**
     * Restyles both child TextViews of the switcher to 16 sp in the accent colour; a child that is
     * absent or not a TextView is skipped.
     */
    fun prepareDistanceText() {
        distanceFromUserTextViewSwitcher?.apply {
            val text1 = getChildAt(0) as? TextView
            val text2 = getChildAt(1) as? TextView

            text1?.let { customizeDistanceFromUser(it) }
            text2?.let { customizeDistanceFromUser(it) }
        }
    }

    fun rebindDistanceFromUser(distanceFromUser: Number?) {
        distanceFromUserTextViewSwitcher?.run {
            // TextSwitcher.setText writes into the switcher's next child view, so the children
            // must exist before any text is set.
            assureFactorySetOrSetDefault()
            // -1 marks a distance that could not be computed
            if (distanceFromUser != null && distanceFromUser != -1) {
                setText(distanceFromUser.toDistanceStringFormat())
                this.visibility = View.VISIBLE
                distanceFromUserIcon?.visibility = View.VISIBLE
            } else {
                setText("")
                // INVISIBLE rather than GONE keeps the space the switcher and icon take, so the
                // row keeps its layout whether or not a distance is known.
                this.visibility = View.INVISIBLE
                distanceFromUserIcon?.visibility = View.INVISIBLE
            }
            // Runs on every rebind so both children carry the style, whichever one setText just
            // filled.
            prepareDistanceText()
        }
    }

    fun setVisitedPlaceLayout(isVisited: Boolean) {
        if (isVisited) {
            layout?.backgroundColor = ContextCompat.getColor(DatabaseInterferer.Memory.context, R.color.gray)
        } else {
            layout?.backgroundColor = ContextCompat.getColor(DatabaseInterferer.Memory.context, R.color.white)
        }
    }

    fun setAudioIcon(isVisited: Boolean, isClosest: Boolean) {
        // Closest wins over visited: a place that is both visited and closest shows
        // audio_marker_closest, and only a place that is neither shows the normal marker.
        val id = when {
            isClosest -> {
                R.drawable.audio_marker_closest
            }
            isVisited -> {
                R.drawable.audio_marker_visited
            }
            else -> {
                R.drawable.audio_marker_normal
            }
        }
        currentAudioplace?.setImageResource(id)
    }

    private fun setItemTitle(titleTextView: TextView?, entity: AudioListView) {
        titleTextView?.text = entity.name
    }
}
