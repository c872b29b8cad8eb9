/*
 * Supplies the inherited statistics list with a view model shared through the hosting activity and
 * a view holder manager that inflates row_statistics rows into QuestStatisticsViewHolder
 * instances.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.statistics

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.statistics.AbstractQuestStatisticsList
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.statistics.AbstractQuestStatisticsViewModel
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.treespot.application_quest.R

class QuestStatisticsListFragment : AbstractQuestStatisticsList() {
    override val viewModel: AbstractQuestStatisticsViewModel by lazy {
        // Activity scope shares one QuestStatisticsViewModel among the activity's fragments;
        // activity!! throws if this is first read while detached.
        ViewModelProviders.of(activity!!).get(QuestStatisticsViewModel::class.java)
    }

    private var rowLayout = R.layout.row_statistics

    override val viewHolderManager: BaseViewHolderManager<QuestPlay> by lazy {
        BaseViewHolderManager { parent ->
            val view = layoutInflater.inflate(rowLayout, parent, false)
            QuestStatisticsViewHolder(view)
        }
    }
}
