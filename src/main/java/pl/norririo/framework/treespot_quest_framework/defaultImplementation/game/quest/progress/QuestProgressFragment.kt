/*
 * Hosts the quest progress widgets, showing 0% once the view is restored; owners then push new
 * values through rebind.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.progress

import android.os.Bundle
import android.view.ViewGroup

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.R

open class QuestProgressFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_quest_progress

    /**
     * Lazy, so it is built on first use, which must come after the view exists and the fragment is
     * attached.
     */
    protected open val questProgressBinder: BaseQuestProgressBinder by lazy {
        BaseQuestProgressBinder(view as ViewGroup, context!!)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        questProgressBinder.bind(0, 0)
    }

    fun rebind(currentGame: Int, gameSize: Int) {
        questProgressBinder.bind(currentGame, gameSize)
    }
}
