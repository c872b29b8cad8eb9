package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager

import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlayGameSqlBuilder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.HelpType
import pl.norririo.framework.treespot_quest_framework.entities.AreaType
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * Plays a quest on the user's positions: first to its start (within the settings' default
 * distance), then to each game in turn (within the game's radius, or the default distance when it
 * has none). A reached game is run, its play is kept in quest_play_game, and a finished game
 * reveals a share of the quest's password; after the last game the quest play is finished with the
 * games' total score. Every step is told to the listener. Positions are followed only while the
 * lifecycle is started.
 */
class QuestManager(
    val quest: Quest,
    private val questPlay: QuestPlay,
    private val listener: QuestListener,
    private val questPlayRepository: QuestPlayRepository,
    private val playGameRepository: QuestPlayGameRepository,
    private val lifecycle: Lifecycle
) {

    private val games: List<QuestGame> = quest.games ?: emptyList()

    private val passwordManager = QuestPasswordManager(quest.password, questPlay.password, games.size)

    private lateinit var settings: AbstractQuestSettings

    private lateinit var location: Observable<LocationState>

    private var locationDisposable: Disposable? = null

    private var state: QuestState = QuestState.UNKNOWN

    private var helpType = HelpType.NONE

    /**
     * The index of the game searched, ready or played.
     */
    private var gameIndex = 0

    private lateinit var playGame: QuestPlayGame

    /**
     * Whether the searched game's marker is on the map, through help or "later".
     */
    private var markerShown = false

    private var lastLocation: Location? = null

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> observeLocation()
            Lifecycle.Event.ON_STOP -> stopObservingLocation()
            else -> {
            }
        }
    }

    private val currentGame: QuestGame
        get() = games[gameIndex]

    fun start(settings: AbstractQuestSettings, location: Observable<LocationState>, restore: RestoreState) {
        this.settings = settings
        this.location = location
        when (restore) {
            RestoreState.BEGINNING -> waitForStart()
            is RestoreState.GAME -> if (restore.position < games.size) enterGame(restore.position) else finishQuest()
        }
        lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Goes on from where the user confirmed: from the start to the first game, from a reached game
     * into playing it.
     */
    fun next() {
        when (state) {
            QuestState.ARRIVED_AT_START -> arrivedAtStart()
            is QuestState.READY_TO_PLAY -> changeState(QuestState.GAME_ACTIVATED(currentGame.apply { questPlayGame = playGame }))
            else -> {
            }
        }
    }

    /**
     * Gives the help of the current help type: starting where the user is, showing the searched
     * game's marker, or running the game without reaching it.
     */
    fun useHelp() {
        when (helpType) {
            HelpType.MOVE_TO_START -> if (state == QuestState.WAITING_FOR_START) reachStart()
            HelpType.SHOW_MARKER -> {
                playGame.helpUsed = QuestPlayGame.HelpUsed.SHOW_MARKER
                playGameRepository.updateQuestPlayGame(playGame)
                markerShown = true
                publishPlaces()
                changeHelpType(HelpType.MOVE_TO_GAME)
            }
            HelpType.MOVE_TO_GAME -> discoverGame(byHelp = true)
            HelpType.NONE -> {
            }
        }
    }

    fun arrivedAtStart() {
        if (state == QuestState.ARRIVED_AT_START) {
            if (games.isEmpty()) finishQuest() else enterGame(0)
        }
    }

    /**
     * The user confirmed the password letters the finished game revealed.
     */
    fun passwordConfirmed() {
        if (state is QuestState.GAME_FINISHED) {
            if (gameIndex + 1 < games.size) enterGame(gameIndex + 1) else finishQuest()
        }
    }

    /**
     * Puts the game's marker on the map, so the user can come back to a reached game later.
     */
    fun showGameMarker() {
        if (state is QuestState.WAITING_FOR_GAME || state is QuestState.READY_TO_PLAY) {
            markerShown = true
            publishPlaces()
        }
    }

    /**
     * The activated game was played. It reveals the next share of the password: any game in the
     * ALWAYS_SHOW mode, otherwise a game whose tasks were all solved.
     */
    fun gameFinished() {
        if (state !is QuestState.GAME_ACTIVATED) return
        val finishedGame = playGameRepository.findQuestPlayGameByQuestGameId(currentGame.id)
        val oldPassword = passwordManager.getPassword()
        if (settings.passwordMode == AbstractQuestSettings.PasswordMode.ALWAYS_SHOW ||
            finishedGame.tasksSolved >= (currentGame.tasks?.size ?: 0)
        ) {
            passwordManager.addGame()
        }
        val newPassword = passwordManager.getPassword()
        questPlay.password = newPassword
        questPlayRepository.updateQuestPlay(questPlay)
        val finished = QuestState.GAME_FINISHED(newPassword, oldPassword)
        // No letters to show: the quest goes straight on.
        if (newPassword != oldPassword) changeState(finished) else {
            state = finished
            passwordConfirmed()
        }
    }

    fun dispose() {
        stopObservingLocation()
        lifecycle.removeObserver(lifecycleObserver)
    }

    private fun waitForStart() {
        changeHelpType(HelpType.MOVE_TO_START)
        listener.onAreaChanged(false)
        changeState(QuestState.WAITING_FOR_START)
        if (!settings.checkUserLocationBeforeStart || quest.position == null) reachStart()
    }

    private fun reachStart() {
        changeHelpType(HelpType.NONE)
        changeState(QuestState.ARRIVED_AT_START)
        listener.onQuestStarted()
    }

    /**
     * Makes the game of this index the searched one, with its stored play or a new one.
     */
    private fun enterGame(index: Int) {
        gameIndex = index
        val game = currentGame
        playGame = playGameRepository.findQuestPlayGameByQuestGameId(game.id).takeIf { it.id != 0 }
            ?: playGameRepository.saveQuestPlayGame(
                QuestPlayGame(questGameId = game.id, questPlayId = questPlay.id, questId = quest.id)
            ).blockingGet()
        game.questPlayGame = playGame
        markerShown = playGame.helpUsed != QuestPlayGame.HelpUsed.NO_HELP
        listener.onQuestProgressChanged(index, games.size)
        publishPlaces()
        updateArea(lastLocation)
        if (playGame.gameDiscovered) {
            changeHelpType(HelpType.NONE)
            changeState(
                QuestState.READY_TO_PLAY(game, playGame.helpUsed == QuestPlayGame.HelpUsed.MOVE_TO_GAME, false)
            )
        } else {
            changeHelpType(if (markerShown) HelpType.MOVE_TO_GAME else HelpType.SHOW_MARKER)
            changeState(QuestState.WAITING_FOR_GAME(game))
        }
    }

    /**
     * The searched game was reached, or run through help, and waits to be played.
     */
    private fun discoverGame(byHelp: Boolean) {
        playGame.gameDiscovered = true
        if (byHelp) playGame.helpUsed = QuestPlayGame.HelpUsed.MOVE_TO_GAME
        playGameRepository.updateQuestPlayGame(playGame)
        changeHelpType(HelpType.NONE)
        changeState(QuestState.READY_TO_PLAY(currentGame, byHelp, !byHelp))
    }

    private fun finishQuest() {
        val sql = QuestPlayGameSqlBuilder().withScoreGame().filterByQuestId { FilterOption.EQ(it, quest.id) }.buildSql()
        questPlay.prepareForSave(playGameRepository.getAndConvertItems(sql).blockingGet().sumOf { it.scoreGame })
        questPlayRepository.updateQuestPlay(questPlay)
        stopObservingLocation()
        changeHelpType(HelpType.NONE)
        listener.onAreaChanged(false)
        listener.onQuestProgressChanged(games.size, games.size)
        changeState(QuestState.FINISHED)
    }

    private fun onLocation(locationState: LocationState) {
        if (locationState !is LocationState.Success) {
            // 0 reads as an unknown distance.
            listener.onDistanceChanged(0)
            return
        }
        val location = locationState.location
        lastLocation = location
        when (state) {
            QuestState.WAITING_FOR_START -> quest.position?.let { start ->
                val distance = distance(location, start)
                listener.onDistanceChanged(distance)
                if (distance <= settings.defaultDistance) reachStart()
            }
            is QuestState.WAITING_FOR_GAME, is QuestState.READY_TO_PLAY -> {
                val game = currentGame
                updateArea(location)
                game.position?.let { position ->
                    val distance = distance(location, position)
                    listener.onDistanceChanged(distance)
                    val radius = if (game.radius > 0) game.radius else settings.defaultDistance
                    if (state is QuestState.WAITING_FOR_GAME && distance <= radius) discoverGame(byHelp = false)
                }
            }
            else -> {
            }
        }
    }

    private fun publishPlaces() {
        val game = currentGame
        listener.onMapPlacesChanged(quest, games.subList(0, gameIndex), game, game.displayMarker != 0 || markerShown)
    }

    /**
     * The searched game's area: hidden, always shown, or shown while the user is inside it.
     */
    private fun updateArea(location: Location?) {
        when (val area = currentGame.area) {
            AreaType.DONT_SHOW -> listener.onAreaChanged(false)
            is AreaType.ALWAYS_SHOW -> listener.onAreaChanged(true, area.center, area.radius)
            is AreaType.SHOW_IN_RANGE -> listener.onAreaChanged(
                location != null && distance(location, area.center) <= area.radius,
                area.center,
                area.radius
            )
        }
    }

    private fun distance(location: Location, position: LatLng): Int =
        Math.round(LatLngAlt.calculateDistance(location.latitude, location.longitude, position.latitude, position.longitude)).toInt()

    private fun changeState(newState: QuestState) {
        state = newState
        listener.onQuestStateChanged(newState)
    }

    private fun changeHelpType(newHelpType: HelpType) {
        helpType = newHelpType
        listener.onHelpTypeChanged(newHelpType)
    }

    private fun observeLocation() {
        if (locationDisposable == null && state != QuestState.FINISHED) {
            locationDisposable = location
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onLocation(it) }, { listener.onDistanceChanged(0) })
        }
    }

    private fun stopObservingLocation() {
        locationDisposable?.dispose()
        locationDisposable = null
    }
}
