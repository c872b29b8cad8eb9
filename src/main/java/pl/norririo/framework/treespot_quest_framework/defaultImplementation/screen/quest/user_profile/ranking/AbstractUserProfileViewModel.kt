/*
 * Holds the ranking data source for the profile screens. It builds one ranking list stream when
 * the view model is created and passes registration and user rank requests straight to the
 * repository.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking

import io.reactivex.Observable
import io.reactivex.Single
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.RxViewModel
import pl.norririo.framework.treespot_quest_framework.entities.ranking.Ranking
import pl.norririo.framework.treespot_quest_framework.entities.user.RegisterUser
import pl.norririo.framework.treespot_quest_framework.entities.user.UserRank
import pl.norririo.framework.treespot_quest_framework.network.RankingRepository
import pl.norririo.framework.treespot_quest_framework.network.SubmitResponse

open class AbstractUserProfileViewModel : RxViewModel() {

    val rankingRepository = RankingRepository()

    /**
     * Subscribers first get InProgress, then Loaded for a non-empty list. An empty list becomes a
     * Failure instead of an empty state, so zero rankings yield Failure("List is empty").
     */
    val rankingEmitter: Observable<ListScreenModel<Ranking>> = rankingRepository.loadItemsListFromApi().toObservable()
        .map<ListScreenModel<Ranking>> { list ->
            if (list.isNotEmpty()) ListScreenModel.Loaded(list) else ListScreenModel.Failure<Ranking>(Throwable("List is empty"))
        }
        .startWith(ListScreenModel.InProgress())

    fun register(registerUser: RegisterUser): Single<SubmitResponse> {
        return rankingRepository.registerUser(registerUser)
    }

    fun userRank(token : String): Single<UserRank> {
        return rankingRepository.loadUserRank(token)
    }
}
