/*
 * Shows the player's profile statistics on top of the user-info screen. When the quest summary
 * arrives, it mounts the send-game child fragment, counts finished quests and runs two database
 * queries whose rows are summed and pushed into the profile binder on the main thread. Ranking is
 * fetched again whenever the send-game emitter or the user preferences emit. Every subscription
 * goes into the shared composite disposable, and the send-game fragment is reloaded on every
 * resume, apart from summary loading.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Observables

import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlayGameSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseUserProfileBinder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.AbstractUserInfoFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.QuestStateInfo
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.AbstractSendGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.SendGameUtils
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.network.RankingRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository

abstract class AbstractUserProfileFragment : AbstractUserInfoFragment() {

    /**
     * Reloaded on every resume, so it is touched even before a summary has placed it in its
     * container.
     */
    abstract val sendGameFragment: AbstractSendGameFragment

    /**
     * Narrowed to the profile binder so the bind calls for points, hints, time, passwords and
     * ranking position are available.
     */
    abstract override val questUserInfoBinder: BaseUserProfileBinder

    override fun onResume() {
        super.onResume()

        sendGameFragment.reload()
    }

    /**
     * Runs on each summary delivery; each run replaces the child fragment and opens four new
     * subscriptions in the composite disposable.
     */
    override fun onQuestSummaryLoaded(questInfo: Pair<List<QuestStateInfo>, List<QuestLevel>>) {
        super.onQuestSummaryLoaded(questInfo)
        val ft = childFragmentManager.beginTransaction()
        // Replace rather than add, so repeated summary loads never stack copies of the fragment in
        // the container.
        ft.replace(R.id.send_game_fragment_container, sendGameFragment)
        ft.commit()

        // Counts FINISHED states, e.g. states FINISHED, STARTED, FINISHED map to 1, 0, 1 and give
        // 2.
        val finishedGames = questInfo.first.map {
            if (it.state == QuestPlay.QuestState.FINISHED) 1 else 0
        }.sum()
        questUserInfoBinder.bindFinishedGames(finishedGames)

        val questPlayRepository = QuestPlayRepository(
            QuestDatabaseManager,
            QuestPlayConverter()
        )
        val questPlayGameRepository = QuestPlayGameRepository(
            QuestDatabaseManager,
            QuestPlayGameConverter()
        )
        // The selected columns feed the solved-task, hint and score sums below.
        val askQuery = QuestPlayGameSqlBuilder()
            .withSolvedTasks()
            .withTasksSkipped()
            .withMarkerShown()
            .withScoreGame()
            .buildSql()
        val questPlayGameDisposable = questPlayGameRepository.getAndConvertItems(askQuery)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { questPlayGameList ->
                    val solvedTasksSum = questPlayGameList.sumOf {
                        it.tasksSolved
                    }
                    questUserInfoBinder.bindSolvedTasks(solvedTasksSum)

                    val hintsSum = questPlayGameList.sumOf {
                        // Hints are the sum of each game's helpUsed ordinal, e.g. ordinals 0, 2
                        // and 1 give 3.
                        it.helpUsed.ordinal
                    }
                    questUserInfoBinder.bindUsedHints(hintsSum)

                    val scoreSum = questPlayGameList.sumOf {
                        it.scoreGame
                    }
                    questUserInfoBinder.bindPoints(scoreSum)
                },
                { e ->
                    throw e
                }
            )
        compositeDisposable.add(questPlayGameDisposable)

        val askQuery2 = QuestPlaySqlBuilder()
            .withQuestId()
            .withTimeStart()
            .withTimeEnd()
            .withPassword()
            .buildSql()
        questPlayRepository.getAndConvertItems(askQuery2)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { questPlayList ->
                    // Only finished quests contribute to the total play time
                    val totalTime = questPlayList.sumOf {
                        if (it.state == QuestPlay.QuestState.FINISHED)
                            // Each finished quest adds end minus start in the stored time units,
                            // e.g. start 1000 and end 4500 add 3500.
                            it.timeEnd.value - it.timeStart.value
                        else
                            0L
                    }
                    questUserInfoBinder.bindTotalTime(totalTime)

                    // Counts quests whose stored password QuestPasswordManager reports as filled;
                    // empty list gives 0.
                    val discoveredPass = questPlayList.filter { questPlay ->
                        QuestPasswordManager.isPasswordFilled(questPlay.password)
                    }.count()
                    questUserInfoBinder.bindDiscoveredPasswords(discoveredPass)
                },
                { e ->
                    throw e
                }
            )
            .addTo(compositeDisposable)

        // combineLatest emits only after both sources have emitted once; preferences emit at once,
        // so ranking first loads on the first send-game emission, then again on each token or user
        // name save or further send-game emission.
        Observables.combineLatest(SendGameUtils.observeSendGameEmitter(), UserPreferences.observe())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    loadUserRanking()
                },
                { e ->
                    throw e
                })
            .addTo(compositeDisposable)
    }

    private fun loadUserRanking() {
        val token = UserPreferences.loadToken()
        // An empty token means none has been saved, so "-" is shown with no network call.
        if (token.isNotEmpty()) {
            RankingRepository()
                .loadUserRank(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The position is shown only for an "OK" status with a rank; any other
                        // reply, and any error below, shows "-".
                        if (it.status == "OK" && it.rank != null) {
                            questUserInfoBinder.bindUserPosition(it.rank.toString())
                        } else {
                            questUserInfoBinder.bindUserPosition("-")
                        }
                    },
                    {
                        questUserInfoBinder.bindUserPosition("-")
                    }
                ).let {
                    compositeDisposable.add(it)
                }
        } else {
            questUserInfoBinder.bindUserPosition("-")
        }
    }
}
