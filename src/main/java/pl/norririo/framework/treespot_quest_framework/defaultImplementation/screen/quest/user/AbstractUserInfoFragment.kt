/*
 * Shows the player's name and computed level on a quest user screen. Each resume re-queries levels
 * through the view model. Every level state the view model emits is paired with the quests and
 * their play states, passed on the main thread through an overridable hook, and bound as a level.
 * Preference changes separately rebind the user name.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user

import android.os.Bundle
import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseUserInfoBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.levels.LevelUtils
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.UserPreferences
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.library.state.ResponseState

abstract class AbstractUserInfoFragment : ArgumentProcessorFragment() {

    abstract val userViewModel: AbstractUserViewModel

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so levels are re-queried each time the screen returns to the
        // foreground.
        loadLevels()
    }

    fun loadLevels() {
        // Skips the query while the fragment is not attached to an activity.
        if (isAdded)
            userViewModel.loadQuestLevels()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null quest source becomes an empty list, and any level state other than Loaded
        // contributes an empty level list, so the in-progress state also reaches the summary.
        compositeDisposable += userViewModel.questLevelListModelEmitter
                .flatMap { questModelLevel ->
                    Observables.combineLatest(
                            userViewModel.loadQuests()?.toObservable() ?: Observable.just(emptyList<QuestStateInfo>()),
                            when (questModelLevel) {
                                is ListScreenModel.Loaded -> Observable.just(questModelLevel.data)
                                else -> Observable.just(emptyList<QuestLevel>())
                            })
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map { linkBeforeQuestSummaryLoaded(it) }
                .subscribe({
                    onQuestSummaryLoaded(it)
                }, {
                    // Errors from the quest query or the hook land here and end this subscription,
                    // so later level emissions are no longer shown.
                    onLinkBeforeQuestSummaryLoadedError(it)
                })
        compositeDisposable += UserPreferences.observe().subscribe({
            val userName = UserPreferences.loadUserName()
            // An empty stored name falls back to the guest label.
            if (userName.isNotEmpty())
                questUserInfoBinder.bindUserName(userName)
            else
                questUserInfoBinder.bindUserName(getString(R.string.guest))
        }, {
            throw it
        })
    }

    /**
     * Returns the pair unchanged by default; subclasses may transform it before it is bound.
     */
    open fun linkBeforeQuestSummaryLoaded(questInfo: Pair<List<QuestStateInfo>, List<QuestLevel>>) = questInfo

    open fun onLinkBeforeQuestSummaryLoadedError(it: Throwable) {
        forceActivityState(ResponseState.FAILURE(it.localizedMessage))
    }

    open fun onQuestSummaryLoaded(questInfo: Pair<List<QuestStateInfo>, List<QuestLevel>>) {
        val (quests, levels) = questInfo
        val playerLevel = LevelUtils.countLevel(quests, levels)
        playerLevel?.let {
            questUserInfoBinder.bindLevel(it)
        }
    }

    abstract val questUserInfoBinder: BaseUserInfoBinder
}
