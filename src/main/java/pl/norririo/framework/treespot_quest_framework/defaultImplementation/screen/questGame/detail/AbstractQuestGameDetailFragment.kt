/*
 * Shows one quest game in a screen. onResume asks the view model to load the game whose id is in
 * the fragment arguments, so the game is reloaded each time the screen resumes. onViewCreated
 * subscribes to the view model's game stream. Each game passes through the overridable
 * linkBeforeQuestGameLoaded hook and is then handed to the binder on the main thread. Any error
 * from the stream or the hook is turned into a failure state for the activity. The subscription is
 * kept in compositeDisposable.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.detail

import android.os.Bundle
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestGameBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.AbstractQuestGameViewModel
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.extensions.getGameId
import pl.norririo.library.state.ResponseState

abstract class AbstractQuestGameDetailFragment : ArgumentProcessorFragment() {

    abstract val questGameViewModel: AbstractQuestGameViewModel
    abstract val questGameBinder: BaseQuestGameBinder

    override fun onResume() {
        super.onResume()
        // When there are no arguments the elvis gives 0, and 0 counts as "no game", so nothing is
        // loaded.
        val gameId = arguments?.getGameId() ?: 0
        if (gameId != 0) questGameViewModel.loadQuestGame(gameId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val subscription = questGameViewModel.questGameEmitter
            .map { questGame -> linkBeforeQuestGameLoaded(questGame) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { println("QUEST GAME LOADED " + it.toString()) }.subscribe(
                { questGame ->
                    onQuestGameLoaded(questGame)
                },
                {
                    // After onError, RxJava ends this subscription, so later loads are not bound
                    // until the view is created again.
                    onLinkBeforeQuestGameLoadedError(it)
                }
            )
        compositeDisposable.add(subscription)
    }

    open fun linkBeforeQuestGameLoaded(questGame : QuestGame): QuestGame = questGame

    open fun onLinkBeforeQuestGameLoadedError(it: Throwable) {
        forceActivityState(ResponseState.FAILURE(it.localizedMessage))
    }

    open fun onQuestGameLoaded(questGame: QuestGame) {
        questGameBinder.bind(questGame)
    }
}
