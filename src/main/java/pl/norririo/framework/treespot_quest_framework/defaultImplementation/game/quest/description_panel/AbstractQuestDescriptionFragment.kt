/*
 * Shows a quest game's description panel through a lazily created binder. The binder is tied to
 * the fragment's root view.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel

import android.view.ViewGroup
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame

abstract class AbstractQuestDescriptionFragment : ArgumentProcessorFragment() {

    /**
     * Created on first use, so that first use needs the fragment's view to exist; view is cast to
     * ViewGroup.
     */
    protected open val questDescriptionBinder by lazy {
        BaseQuestDescriptionBinder(view as ViewGroup, context)
    }

    fun rebind(quest: Quest, currentGame: QuestGame) {
        // If the quest has no games list, nothing is bound.
        quest.games?.let { list ->
            questDescriptionBinder.bind(
                    currentGame,
                    list
                            .indexOfFirst {
                                // Matches by id and gives a zero-based position, or -1 when the
                                // current game is not in the list.
                                it.id == currentGame.id
                            },
                    list.size
            )
        }
    }


    fun observePanel(slidingPanelView: FullScreenAwareSlidingPanel) {
        questDescriptionBinder.bindPanel(slidingPanelView)
    }


}
