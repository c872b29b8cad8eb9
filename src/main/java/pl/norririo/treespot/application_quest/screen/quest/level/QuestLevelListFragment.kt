/*
 * Shows the quest levels held by the activity-scoped UserViewModel and turns its model stream into
 * response states. Before levels are shown, it works out the user's current level from the loaded
 * quests and tags every level with it, so QuestLevelViewHolder can highlight the matching row.
 */
package pl.norririo.treespot.application_quest.screen.quest.level

import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.levels.AbstractLevelListFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.levels.LevelUtils
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.AbstractUserViewModel
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.library.state.ResponseState
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.list.user_info.UserViewModel

class QuestLevelListFragment:AbstractLevelListFragment() {

    companion object {
        /**
         * Key in each level's customAttributes under which the user's current level is stored;
         * QuestLevelViewHolder reads it.
         */
        val userLevel = "userLevel"
    }

    override val viewModel: AbstractUserViewModel by lazy {
        // Scoped to the activity, so fragments of the same activity share one instance; activity!!
        // throws if read before the fragment is attached.
        ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
    }
    private var rowLayout = R.layout.row_level
    override val viewHolderManager: BaseViewHolderManager<QuestLevel> by lazy {
        BaseViewHolderManager{
            // attachToRoot is false because the RecyclerView adds the row view itself.
            QuestLevelViewHolder(layoutInflater.inflate(rowLayout, it, false))
        }
    }
    override val stateEmitter: Observable<ResponseState> by lazy {
        viewModel.questLevelListModelEmitter.map { it.toState() }
    }


    override fun linkBeforeEntitiesLoaded(it: List<QuestLevel>): List<QuestLevel> {
        // blockingGet holds the calling thread until the quests arrive; a null result from
        // loadQuests gives an empty list.
        val questList = viewModel.loadQuests()?.blockingGet() ?: listOf()
        // When countLevel returns null, the first level is used; an empty level list makes it[0]
        // throw.
        val counterLevel = LevelUtils.countLevel(questList, it) ?: it[0]
        // map is used only for its side effect; each level stores the same counterLevel object.
        it.map {
            it.customAttributes.put(userLevel, counterLevel)
        }
        return super.linkBeforeEntitiesLoaded(it)
    }

    override fun onEntityClicked(entity: QuestLevel) {

    }
}
