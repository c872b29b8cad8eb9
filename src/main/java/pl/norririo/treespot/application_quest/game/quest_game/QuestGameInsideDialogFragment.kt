/*
 * Fragment shown inside GameDialog that runs one quiz-style game. initializeGame asks
 * QuestGameViewModel to load the game's tasks through a repository over the quest database, then
 * hands the resulting game manager to onGameManagerReady on the main thread. When the game ends it
 * only fires gameFinishedListener.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.binder.quiz.BaseQuizGameBinder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest_task.QuestTaskFragment

class QuestGameInsideDialogFragment : AbstractGameFragment() {

    override val layoutId: Int = R.layout.fragment_quest_game

    /**
     * Lazy because it casts view to ViewGroup. The first access must come after the view is
     * created, or the cast throws.
     */
    override val gameBinder: BaseQuizGameBinder by lazy {
        BaseQuizGameBinder(view as ViewGroup, context)
    }

    override val questTaskFragment: AbstractQuestTaskFragment = QuestTaskFragment()

    /**
     * Obtained through ViewModelProviders, scoped to this fragment, on first use.
     */
    override val gameViewModel: GameViewModel by lazy {
        ViewModelProviders.of(this)[QuestGameViewModel::class.java]
    }

    override fun initializeGame(questGame: QuestGame) {
        // The subscription is held in compositeDisposable so it is disposed together with the
        // fragment's other work. Load errors are rethrown from the error callback instead of being
        // handled here.
        compositeDisposable.add(
                gameViewModel.loadTasksAndInitialize(
                        questGame,
                        QuestPlayGameRepository(
                                QuestDatabaseManager
                        ),
                        QuestTaskConverter()
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { gameManager -> onGameManagerReady(gameManager) },
                                { throw it }
                        )
        )
    }

    override fun onGameFinished(questPlayGame: QuestPlayGame, questGame: QuestGame) {
        // Both arguments are ignored, and if no listener is set nothing happens.
        gameFinishedListener?.invoke()
    }
}
