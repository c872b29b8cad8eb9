/*
 * Supplies the quest-specific parts of a diploma screen whose shared behaviour comes from
 * AbstractGetDiplomaFragment: the diploma text, the recipient name, the score and the sharing of
 * the diploma image. The quest, the quest play and the played games are read from the fragment
 * arguments, so each method falls back to empty text or a zero score when they are missing. A
 * changed name is written back into the quest play from the arguments and stored off the main
 * thread. When view state is restored, two database reads fill in the total score, the count of
 * games with a password and the level picture.
 */
package pl.norririo.treespot.application_quest.screen.quest.diploma

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Singles
import pl.norririo.framework.core.extensions.saveToCache
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestLevelSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlayGameSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma.AbstractGetDiplomaFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma.Score
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.getQuest
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestPlayGames
import pl.norririo.framework.treespot_quest_framework.repository.QuestLevelRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.shareImage
import pl.norririo.library.android_utils_library.uiThread
import pl.norririo.library.view_utils_library.toBitmap
import pl.norririo.treespot.application_quest.R

class QuestGetDiplomaFragment : AbstractGetDiplomaFragment() {

    override val layoutId: Int = R.layout.fragment_quiz_get_diploma

    override val fileProviderAuthority: String = "pl.norririo.treespot.basic_treespot"

    /**
     * Puts the quest name and the app name into the fixed diploma text; when the arguments hold no
     * quest, the name part is left empty.
     */
    override fun renderDiplomaText(): String {
        val quest = arguments?.getQuest()
        val questName = quest?.name ?: ""

        return "za ukończenie gry $questName \nw aplikacji mobilnej \n${getString(R.string.app_name)}"
    }

    /**
     * Returns the name stored on the quest play, or an empty string when either the quest or the
     * quest play is missing from the arguments.
     */
    override fun loadUserName(): String {
        val quest = arguments?.getQuest()
        val questPlay = arguments?.getQuestPlay()
        if (quest == null || questPlay == null) return ""

        return questPlay.diploma
    }

    /**
     * Sets the name on the quest play taken from the arguments, then updates that play in the
     * database on a background thread; nothing is saved when the quest or the play is absent.
     */
    override fun saveUserName(name: String) {
        val quest = arguments?.getQuest()
        val questPlay = arguments?.getQuestPlay()
        if (quest == null || questPlay == null) return

        val repository: QuestPlayRepository = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())

        questPlay.diploma = name

        doAsync {
            repository.updateQuestPlay(questPlay)
        }
    }

    /**
     * The maximum is the sum of each quest game's score plus its maxTasksScore, and the user score
     * is the sum of scoreGame over the played games. For example, two games each worth 10 plus 5
     * give a maximum of 30, and plays scoring 12 and 8 give 20 of 30. A missing quest or an empty
     * list of played games gives Score(0, 0).
     */
    override fun loadGameScore(): Score {
        val quest = arguments?.getQuest()
        val questPlayGames = arguments?.getQuestPlayGames() ?: arrayListOf()

        return if (quest == null || questPlayGames.isEmpty()) Score(0, 0)
        else {
            var maxScore = 0
            quest.games?.apply { for (game in this) maxScore += game.score }
            quest.games?.apply { for (game in this) maxScore += game.maxTasksScore }
            var userScore = 0
            questPlayGames.apply { for (game in this) userScore += game.scoreGame }

            Score(userScore, maxScore)
        }
    }

    /**
     * The share button is hidden while the root layout is turned into a bitmap and cached off the
     * main thread. It is shown again on the UI thread just before the image is shared.
     */
    override fun shareDiploma(authority: String) {
        view?.findViewById<View>(R.id.share)?.visibility = View.GONE

        doAsync {
            val diplomaLayout = requireView().findViewById<ConstraintLayout>(R.id.root)
            val uriImage = diplomaLayout.toBitmap().saveToCache(context, authority)
            uiThread {
                view?.findViewById<View>(R.id.share)?.visibility = View.VISIBLE
                context.shareImage(uriImage!!)
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // The total score is the sum of scoreGame across every row that this query returns.
        val repositoryTotalScore = QuestPlayGameRepository(QuestDatabaseManager, QuestPlayGameConverter())

        val queryTotalScore = QuestPlayGameSqlBuilder()
            .withSolvedTasks()
            .withTasksSkipped()
            .withMarkerShown()
            .withScoreGame()

        compositeDisposable.add(
            repositoryTotalScore.getAndConvertItems(queryTotalScore.buildSql())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                var totalScore = 0
                it.forEach { game -> totalScore += game.scoreGame }

                requireView().findViewById<TextView>(R.id.total_score).text =
                    getString(R.string.msg_total_score, totalScore)
            },{
                throw it
            }))


        val repositoryQuestPlay = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
        val repositoryLevel = QuestLevelRepository()

        val queryQuestPlay = QuestPlaySqlBuilder()
            .withQuestId()
            .withTimeStart()
            .withTimeEnd()
            .withPassword()

        val queryLevel = QuestLevelSqlBuilder()
            .withMinValue()

        // Both reads are zipped, so the games count and the level picture are set only after the
        // plays and the levels have both arrived.
        compositeDisposable.add(Singles.zip(
            repositoryQuestPlay.getAndConvertItems(queryQuestPlay.buildSql()),
            repositoryLevel.getAndConvertItems(queryLevel.buildSql())
        )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({(questPlays, levels) ->
            val totalGames = questPlays.filter {
                // A game counts toward the total once its password is filled, while the level is
                // chosen only from plays in the FINISHED state.
                QuestPasswordManager.isPasswordFilled(it.password)
            }.size

            // For example, with levels in the order minValue 0, 3, 5 and four finished plays,
            // lastOrNull below picks the level with minValue 3.
            val finishedGames = questPlays.filter {
                it.state == QuestPlay.QuestState.FINISHED
            }.size

            // highest level reached by finished games, falling back to the first one
            val finalLevel = levels.lastOrNull { finishedGames >= it.minValue } ?: levels[0]


            requireView().findViewById<TextView>(R.id.games_count).text =
                getString(R.string.msg_total_games, totalGames)

            // The picture is looked up by the chosen level's id, with showOriginal turned off.
            BaseTreespotApplication.imageManager.loadQuestLevelPicture(finalLevel.id,
                requireView().findViewById(R.id.level_img), showOriginal = false)
        },{
            throw it
        }))
    }
}
