/*
 * Shows the ranking list by connecting the shared profile view model to a list of rows. The view
 * model's ranking stream is mapped into ResponseState values for the base fragment, and each
 * Ranking is bound through RankingViewHolder inflated from row_ranking. Clicking a row does
 * nothing.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking.AbstractRankingFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking.AbstractUserProfileViewModel
import pl.norririo.framework.treespot_quest_framework.entities.ranking.Ranking
import pl.norririo.library.state.ResponseState
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileViewModel

class RankingFragment : AbstractRankingFragment() {

    /**
     * Scoped to the host activity, so other screens of that activity get the same
     * UserProfileViewModel instance; activity!! throws if this is read before the fragment is
     * attached, and lazy defers that.
     */
    override val viewModel: AbstractUserProfileViewModel by lazy {
        ViewModelProviders.of(activity!!).get(UserProfileViewModel::class.java)
    }

    private var rowLayout = R.layout.row_ranking

    override val viewHolderManager: BaseViewHolderManager<Ranking> by lazy {
        BaseViewHolderManager<Ranking> {
            // attachToRoot is false because the list's parent view attaches the row itself.
            RankingViewHolder(layoutInflater.inflate(rowLayout, it, false))
        }
    }

    override val stateEmitter: Observable<ResponseState> by lazy {
        // Each ranking emission is converted with toState.
        viewModel.rankingEmitter.map { it.toState() }
    }

    override fun onEntityClicked(entity: Ranking) {}

}
