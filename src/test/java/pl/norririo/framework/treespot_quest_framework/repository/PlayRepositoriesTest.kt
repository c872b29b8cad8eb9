/*
 * Runs the quest play repositories against the database that QuestDatabaseManager creates before
 * each test. The first test takes a QuestPlayRepository through find, find-or-create, save, update
 * and removal. A second quest's play is kept alongside to show that each step touches only rows of
 * its own quest id. The second test does the same for QuestPlayGameRepository, keyed by quest game
 * id, and also reads rows through a built SQL query and checks task completion. The third lets a
 * QuizGameManager finish a one-task game and then polls for the row it saves.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlayGameSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.QuizGameManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.units_library.time.Second
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayRepositoriesTest {

    /**
     * Each test's first lookups expect no rows, so the database must be created before every test.
     */
    @Before
    fun setUp() = QuestDatabaseManager.createDatabase()

    @Test
    fun questPlaysAreCreatedSavedUpdatedAndRemovedPerQuest() {
        val plays = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
        val quest = Quest(1, password = "AB")
        assertNull(plays.findQuestPlayByQuestId(1))
        // With no stored play, a new one comes back unsaved with id 0, and its password shows "__"
        // for the two-character "AB".
        val created = plays.findOrCreateQuestPlay(quest)!!
        assertEquals(listOf(0, "__", false), listOf(created.id, created.password, created.savedInDatabase))

        // Saving returns the play with the id the database gave it and with savedInDatabase set.
        val saved = plays.saveQuestPlay(created).blockingGet()
        assertTrue(saved.id > 0 && saved.savedInDatabase)
        // A play for quest 2 is stored so the later update and removal can be seen to leave it
        // alone.
        val other = plays.saveQuestPlay(QuestPlay.create(Quest(2, password = "CD"))).blockingGet()
        assertEquals(saved.id, plays.findOrCreateQuestPlay(quest)!!.id)

        saved.password = "A_"
        // prepareForSave(30) sets the score to 30 and the state to FINISHED, as the read below
        // asserts.
        saved.prepareForSave(30)
        plays.updateQuestPlay(saved)
        val found = plays.findQuestPlayByQuestId(1)!!
        assertEquals(listOf<Any>("A_", 30, QuestPlay.QuestState.FINISHED), listOf(found.password, found.score, found.state))
        assertEquals("__", plays.findQuestPlayByQuestId(2)!!.password)

        plays.removeQuestPlayByQuestId(1)
        assertNull(plays.findQuestPlayByQuestId(1))
        assertEquals(other.id, plays.findQuestPlayByQuestId(2)!!.id)
    }

    @Test
    fun playGamesKeepTheirResultsAndResumeByTheirStartTime() {
        val playGames = QuestPlayGameRepository(QuestDatabaseManager)
        // A missing row comes back as an object with id 0, not as null.
        assertEquals(0, playGames.findQuestPlayGameByQuestGameId(11).id)
        // Three rows are stored: games 11 and 12 of quest 1 under play 5, and game 21 of quest 2.
        val played = playGames.saveQuestPlayGame(QuestPlayGame(questGameId = 11, questPlayId = 5, questId = 1)).blockingGet()
        playGames.saveQuestPlayGame(QuestPlayGame(questGameId = 12, questPlayId = 5, questId = 1)).blockingGet()
        playGames.saveQuestPlayGame(QuestPlayGame(questGameId = 21, questId = 2)).blockingGet()

        played.timeStart = Second(100)
        played.helpUsed = QuestPlayGame.HelpUsed.SHOW_MARKER
        // The saved game score is 15: the game's 10 plus 5 from solved task 111. Skipped task 112
        // adds none of its 3 and counts as one skip.
        played.prepareForSave(QuestGame(11, score = 10, tasks = listOf(
            QuestTask(111, score = 5, solved = true, answers = arrayOf("a")),
            QuestTask(112, score = 3, skipped = true)
        )))
        playGames.updateQuestPlayGame(played)

        // The quest game screen's resume query tells a started game by its start time.
        val sql = QuestPlayGameSqlBuilder().withAll().filterByQuestId { FilterOption.EQ(it, 1) }.buildSql()
        // Filtering by quest id 1 leaves game 21 out. Game 12 was never started, so its start time
        // reads 0.
        assertEquals(listOf(11 to 100L, 12 to 0L), playGames.getAndConvertItems(sql).blockingGet().map { it.questGameId to it.timeStart.value })

        val found = playGames.findQuestPlayGameByQuestGameId(11)
        assertEquals(listOf<Any>(QuestPlayGame.HelpUsed.SHOW_MARKER, 15, 1, 1), listOf(found.helpUsed, found.scoreGame, found.tasksSolved, found.taskSkipped))
        // Task completion keeps the solved task's answers, while the skipped task reads as
        // unsolved with no answers.
        assertEquals(listOf(Triple(111, true, listOf("a")), Triple(112, false, emptyList())),
            found.loadTaskCompletion()!!.map { Triple(it.taskId, it.isSolved, it.answers) })

        // Removal by quest game id leaves game 12 and its play id in place.
        playGames.removeQuestPlayGameByQuestGameId(11)
        assertEquals(0, playGames.findQuestPlayGameByQuestGameId(11).id)
        assertEquals(5, playGames.findQuestPlayGameByQuestGameId(12).questPlayId)
    }

    @Test
    fun finishedQuizIsSavedAndAnUpdateChangesOnlyItsRow() {
        val repository = QuizPlayGameRepository(QuestDatabaseManager)
        val manager = QuizGameManager(QuestGame(31, tasks = listOf(QuestTask(311, score = 1))), repository)
        manager.startGame()
        // Each wait times out after 5 seconds, so a missing emission fails the test instead of
        // hanging it.
        manager.observeCurrentTask().timeout(5, TimeUnit.SECONDS).blockingFirst()
        manager.moveToNextTask(TaskResult.SUCCESS)
        manager.observeOnGameFinished().timeout(5, TimeUnit.SECONDS).blockingFirst()

        val quizRows = RawSql("SELECT * FROM quest_play_game ORDER BY quest_game_id", emptyList())
        var saved = repository.simpleGetAndConvertItems(quizRows)
        // The finished game's row may not be readable yet when the finish event arrives, so the
        // query is retried for up to 5 seconds.
        val deadline = System.currentTimeMillis() + 5000
        while (saved.isEmpty() && System.currentTimeMillis() < deadline) saved = repository.simpleGetAndConvertItems(quizRows)
        // One task of score 1 answered with SUCCESS gives scoreTasks 1.
        assertEquals(listOf(31 to 1), saved.map { it.questGameId to it.scoreTasks })
        assertTrue(saved[0].timeEnd.value > 0)

        // Row 32 is saved and updated after row 31, to show that the update leaves 31's score at
        // 1.
        val other = repository.saveQuestPlayGame(QuestPlayGame(questGameId = 32)).blockingGet()
        other.scoreTasks = 7
        repository.updateQuestPlayGame(other)
        assertEquals(listOf(31 to 1, 32 to 7), repository.simpleGetAndConvertItems(quizRows).map { it.questGameId to it.scoreTasks })
    }
}
