/*
 * Completes AbstractQuestTaskFragment by supplying its layout, a fragment-scoped QuizTaskViewModel
 * and a BaseQuestTaskBinder built over this fragment's root view.
 */
package pl.norririo.treespot.application_quest.screen.quest_task

import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestTaskBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskViewModel
import pl.norririo.treespot.application_quest.R

class QuestTaskFragment : AbstractQuestTaskFragment() {

    /**
     * ViewModelProviders.of(this) scopes the model to this fragment, so the same instance survives
     * configuration changes.
     */
    override val questTaskViewModel: AbstractQuestTaskViewModel by lazy {
        ViewModelProviders.of(this).get(QuizTaskViewModel::class.java)
    }

    /**
     * Lazy, and it reads view, so first access has to come after the view is created; the cast
     * expects the layout root to be a ViewGroup.
     */
    override val questTaskBinder: BaseQuestTaskBinder by lazy {
        BaseQuestTaskBinder(
            view as ViewGroup,
            context,
            childFragmentManager
        )
    }

    override val layoutId: Int
        get() = R.layout.fragment_quest_task
}
