/*
 * Runs QuestManager on a two-game quest with a real quest database, a subject of positions and a
 * lifecycle the test drives. The listener keeps only the last value of each callback, except
 * states, which keeps every QuestState in order, so the checks read states.last(). The first test
 * follows positions from game 0 and uses help twice. The second saves play games first and
 * restores the manager at a given index. The manager stores plays and play games through the
 * repositories, and the tests read them back to check what was written.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager

import android.location.Location
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.android.gms.maps.model.LatLng
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.HelpType
import pl.norririo.framework.treespot_quest_framework.entities.AreaType
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.units_library.time.Second

@RunWith(RobolectricTestRunner::class)
class QuestManagerTest {

    // Two games about 110 m apart; the first has no radius of its own.
    private val first = QuestGame(11, questId = 1, position = LatLng(49.5610, 20.63),
        area = AreaType.SHOW_IN_RANGE(LatLng(49.5610, 20.63), 80), tasks = listOf(QuestTask(111)))
    private val second = QuestGame(12, questId = 1, position = LatLng(49.5620, 20.63), area = AreaType.ALWAYS_SHOW(LatLng(49.5620, 20.63), 50))
    private val quest = Quest(1, password = "AB CD", games = listOf(first, second))

    private val settings = object : AbstractQuestSettings() {
        override val startMarkerRes = 0
    }
    /**
     * Built on first use, which in both tests comes after setUp has created the database.
     */
    private val playRepository by lazy { QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()) }
    private val playGameRepository by lazy { QuestPlayGameRepository(QuestDatabaseManager) }
    /**
     * A PublishSubject does not replay, so only positions pushed after start reach the manager.
     */
    private val positions = PublishSubject.create<LocationState>()
    /**
     * Exposes a LifecycleRegistry, so the test can move the lifecycle between states.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    private val states = mutableListOf<QuestState>()
    private var helpType = HelpType.NONE
    private var areaShown = false
    private var visited = emptyList<QuestGame>()
    private var markerShown = false
    private var progress = 0 to 0

    private val listener = object : QuestListener {
        override fun onQuestStarted() {}
        override fun onQuestStateChanged(questState: QuestState) { states.add(questState) }
        override fun onHelpTypeChanged(helpType: HelpType) { this@QuestManagerTest.helpType = helpType }
        override fun onAreaChanged(show: Boolean, center: LatLng?, radius: Int) { areaShown = show }
        override fun onDistanceChanged(distance: Int) {}
        override fun onQuestProgressChanged(current: Int, total: Int) { progress = current to total }
        override fun onMapPlacesChanged(quest: Quest, visited: List<QuestGame>, currentGame: QuestGame, displayMarker: Boolean) {
            this@QuestManagerTest.visited = visited
            markerShown = displayMarker
        }
    }

    @Before
    fun setUp() {
        QuestDatabaseManager.createDatabase()
        // Resumed before each test, so positions are followed unless a test changes the state.
        owner.registry.currentState = Lifecycle.State.RESUMED
    }

    /**
     * The longitude matches both games, so only latitude sets the distance: 0.0001 degrees is
     * about 11 m.
     */
    private fun moveTo(latitude: Double) {
        positions.onNext(LocationState.Success(Location("gps").also {
            it.latitude = latitude
            it.longitude = 20.63
        }))
        // Idles the main looper so the manager handles the position before the next check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Finds or creates the quest's play, saves it and blocks for the saved one.
     */
    private fun savedPlay() = playRepository.saveQuestPlay(playRepository.findOrCreateQuestPlay(quest)!!).blockingGet()

    /**
     * What the game dialog does with the activated game: its tasks answered, the results written.
     */
    private fun playActivatedGame(solved: Boolean) {
        // The tasks of the game from the last state are marked, then prepareForSave and
        // updateQuestPlayGame store the result.
        val game = (states.last() as QuestState.GAME_ACTIVATED).game
        game.tasks!!.forEach { it.solved = solved }
        game.playGame.prepareForSave(game)
        playGameRepository.updateQuestPlayGame(game.playGame)
    }

    @Test
    fun aGameIsFollowedWhileStartedAndHelpRunsItWhereTheUserIs() {
        val manager = QuestManager(quest, savedPlay(), listener, playRepository, playGameRepository, owner.lifecycle)
        // Starts at index 0, the first game.
        manager.start(settings, positions, RestoreState.GAME(0))

        // While stopped positions are not followed; the area shows only while the user is inside
        // it, and 55 m is past the settings' 30 m for a game without a radius.
        owner.registry.currentState = Lifecycle.State.CREATED
        // At CREATED this position, right at the first game, is not followed.
        moveTo(49.5610)
        owner.registry.currentState = Lifecycle.State.RESUMED
        // 49.5625 is about 167 m from the first game, outside its 80 m area.
        moveTo(49.5625)
        assertEquals(false, areaShown)
        // 49.5615 is about 56 m from the first game, inside its area.
        moveTo(49.5615)
        assertEquals(true, areaShown)
        assertSame(first, (states.last() as QuestState.WAITING_FOR_GAME).game)

        // Help shows the marker, then runs the game where the user is; unsolved, it reveals
        // nothing and the next game is searched.
        manager.useHelp()
        // The first help shows the marker, which is stored as SHOW_MARKER for game 11, and moves
        // the help type on to MOVE_TO_GAME.
        assertEquals(listOf(true, HelpType.MOVE_TO_GAME), listOf(markerShown, helpType))
        assertEquals(QuestPlayGame.HelpUsed.SHOW_MARKER, playGameRepository.findQuestPlayGameByQuestGameId(11).helpUsed)
        manager.useHelp()
        // The second help makes the game ready where the user is, marked as helped and without a
        // dialog.
        val readyByHelp = states.last() as QuestState.READY_TO_PLAY
        assertTrue(readyByHelp.helpUsed && !readyByHelp.showDialog)
        manager.next()
        playActivatedGame(solved = false)
        manager.gameFinished()
        // The unsolved game ends and the second game is awaited.
        assertSame(second, (states.last() as QuestState.WAITING_FOR_GAME).game)
        // The stored help for game 11 now records the move.
        assertEquals(QuestPlayGame.HelpUsed.MOVE_TO_GAME, playGameRepository.findQuestPlayGameByQuestGameId(11).helpUsed)
    }

    @Test
    fun resumedQuestGoesOnAtItsGameOrFinishes() {
        val play = savedPlay()
        // Game 11 was started earlier and game 12 was discovered.
        playGameRepository.saveQuestPlayGame(QuestPlayGame(questGameId = 11, questPlayId = play.id, questId = 1, timeStart = Second(100))).blockingGet()
        playGameRepository.saveQuestPlayGame(QuestPlayGame(questGameId = 12, questPlayId = play.id, questId = 1, gameDiscovered = true)).blockingGet()

        // A game reached before is ready again, without asking again.
        QuestManager(quest, play, listener, playRepository, playGameRepository, owner.lifecycle)
            .start(settings, positions, RestoreState.GAME(1))
        // Index 1 restores the second game, already discovered, as ready.
        val ready = states.last() as QuestState.READY_TO_PLAY
        assertSame(second, ready.game)
        assertTrue(!ready.showDialog && !ready.helpUsed)
        // The first game counts as visited: progress is 1 of 2, with the area shown.
        assertEquals(listOf(listOf(first), 1 to 2, true), listOf(visited, progress, areaShown))

        // Past the last game the play is finished.
        QuestManager(quest, play, listener, playRepository, playGameRepository, owner.lifecycle)
            .start(settings, positions, RestoreState.GAME(2))
        // Index 2 is past the quest's two games.
        assertEquals(QuestState.FINISHED, states.last())
        // The finished state is saved on the play, not only reported.
        assertEquals(QuestPlay.QuestState.FINISHED, playRepository.findQuestPlayByQuestId(1)!!.state)
    }
}
