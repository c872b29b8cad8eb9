/*
 * Fills a quest's map-info panel: a compass arrow toward a target, a hint text, navigate and start
 * buttons, and a distance label, all found once in the item view. bind sets the arrow, text and
 * buttons, but never the distance, which only rebindDistance updates. The compass manager is
 * created lazily and tied to the host lifecycle in init.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map_info

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.google.android.gms.maps.model.LatLng

import pl.norririo.framework.core.extensions.startGoogleMapNavigation
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestState
import pl.norririo.library.compass_view.CompassView
import pl.norririo.library.compass_view.provider.CompassLifecycleObserver
import pl.norririo.library.compass_view.provider.CompassManager
import pl.norririo.library.view_utils_library.onClick

/**
 * The context must also be a LifecycleOwner, because init casts it; any other context throws at
 * construction.
 */
open class BaseQuestMapInfoBinder(itemView: View, val context: Context) {
    private var position: LatLng? = null
    private val compassManager: CompassManager by lazy { CompassManager(context) }
    /**
     * A view missing from the layout is null, and every bind step skips it through safe calls.
     */
    private val locationArrow = itemView.findViewById<CompassView>(R.id.location_arrow)
    private val navigateToStart = itemView.findViewById<View>(R.id.navigate_to_start)
    private val startGame = itemView.findViewById<View>(R.id.start_game)
    private val infoText = itemView.findViewById<TextView>(R.id.title)
    private val distance = itemView.findViewById<TextView>(R.id.distance)

    init {
        // The compass follows the lifecycle of the hosting activity
        (context as LifecycleOwner).lifecycle.addObserver(CompassLifecycleObserver(compassManager))
    }

    /**
     * Can be called again on each state or target change; each step overwrites what the previous
     * bind set.
     */
    fun bind(state: QuestState, position: LatLng) {
        this.position = position
        bindLocationArrow(position)
        bindInfoText(state)
        bindButtons(state, position)
    }

    open fun rebindDistance(distance: Int) {
        bindDistance(distance)
    }

    protected open fun bindLocationArrow(position: LatLng) {
        locationArrow?.observeLocationAngle(compassManager, position.latitude, position.longitude)
    }

    protected open fun bindInfoText(state: QuestState) {
        if (state == QuestState.WAITING_FOR_START) {
            infoText?.text = context.getString(R.string.msg_quest_go_to_start)
        } else if (state is QuestState.READY_TO_PLAY) {
            infoText?.text = context.getString(R.string.msg_quest_arrived_at_start)
        } else {
            infoText?.text = context.getString(R.string.msg_quest_go_to_game_location)
        }
    }

    protected open fun bindButtons(state: QuestState, position: LatLng) {
        if (state == QuestState.WAITING_FOR_START) {
            navigateToStart?.visibility = View.VISIBLE
        } else {
            navigateToStart?.visibility = View.GONE
        }

        if (state is QuestState.READY_TO_PLAY) {
            startGame?.visibility = View.VISIBLE
        } else {
            startGame?.visibility = View.GONE
        }

        // The listener is replaced on each bind, so navigation targets the position from the
        // latest bind.
        navigateToStart?.onClick {
            context.startGoogleMapNavigation(position)
        }
    }

    protected open fun bindDistance(distanceValue: Int) {
        // A distance of 0 counts as unknown and shows a placeholder string instead of a formatted
        // value.
        if (distanceValue == 0) {
            distance?.text = context.getString(R.string.unknown_distance)
        } else {
            distance?.text = distanceValue.toDistanceStringFormat()
        }
    }
}
