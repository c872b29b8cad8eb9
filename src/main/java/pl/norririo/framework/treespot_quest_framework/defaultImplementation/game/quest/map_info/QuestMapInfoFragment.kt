/*
 * Fragment around the map-info panel that passes rebind calls to a binder over its own view and
 * forwards start-game clicks to a settable listener.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map_info

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.model.LatLng

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestState
import pl.norririo.library.view_utils_library.onClick

open class QuestMapInfoFragment: ArgumentProcessorFragment() {
    override val layoutId: Int = R.layout.fragment_quest_info
    var onStartGameListener: (() -> Unit)? = null
    /**
     * Built on first use from the root view, so rebind and rebindDistance must wait until the view
     * exists, or the cast fails.
     */
    protected open val questMapInfoBinder: BaseQuestMapInfoBinder by lazy {
        BaseQuestMapInfoBinder(view as ViewGroup, requireContext())
    }

    override fun onViewStateRestored(state: Bundle?) {
        super.onViewStateRestored(state)
        // The listener is read at click time, so it can be set after this runs.
        view?.findViewById<View>(R.id.start_game)?.onClick {
            onStartGameListener?.invoke()
        }
    }

    fun rebind(questState: QuestState, position: LatLng) {
        questMapInfoBinder.bind(questState, position)
    }

    fun rebindDistance(distance: Int) {
        questMapInfoBinder.rebindDistance(distance)
    }
}
