/*
 * Runs one play-through of a quest: it asks the view model to load a quest by id, hosts the map,
 * info, progress, description and error child fragments, and drives a QuestManager whose listener
 * callbacks rebind those children and open dialogs. Each emission of questWithPlayCreationEmitter
 * passes through linkBeforeQuestLoaded, saves a not-yet-saved play, and reaches onQuestLoaded on
 * the main thread. onQuestLoaded reads the stored play-game rows to work out where to resume, then
 * starts a new QuestManager. Dialog buttons, the map and the info panel feed user actions back
 * into that manager through dialogAction. Every manager call is null-safe, so events that arrive
 * before a manager exists do nothing.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.LatLng

import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlayGameSqlBuilder
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel.AbstractQuestDescriptionFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.AbstractGameDialog
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogInfo
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.error.ErrorInfoFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestListener
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestState
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.RestoreState
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map.BaseQuestMapFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map_info.QuestMapInfoFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.progress.QuestProgressFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseState

abstract class AbstractQuestGameFragment : ArgumentProcessorFragment(), QuestListener {
    /**
     * Fragment tags for the child dialogs; each show is guarded by a lookup on its tag, so a
     * dialog that is already present is not opened twice.
     */
    private val startDialog = "startDialog"
    private val passwordDialog = "passwordDialog"
    private val moveToGameDialog = "moveToGameDialog"
    private val gameDialogTag = "gameDialogTag"
    /**
     * Created on first use; stopped in onPause so the arrive sound does not keep playing after the
     * screen loses focus.
     */
    protected val mediaManager: SimpleMediaManager by lazy { MediaManagerFactory.getMediaManager(context) }

    abstract val questViewModel: AbstractQuestViewModel
    abstract val gameDialog: AbstractGameDialog
    /**
     * Null until the play-game query in onQuestLoaded returns; each new load disposes the previous
     * instance before replacing it.
     */
    private var questManager: QuestManager? = null

    override val layoutId = R.layout.fragment_main_quest_game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The quest is requested only on a fresh creation, not when the fragment is recreated from
        // saved state; a missing or zero questId requests nothing.
        if (savedInstanceState == null) {
            val questId = arguments?.questId ?: 0
            if (questId != 0) {
                questViewModel.loadQuest(questId)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mediaManager.stop()
    }

    /**
     * Listener lambdas are not saved with a dialog, so they are attached here, where every child
     * passes, including dialogs that the fragment manager re-creates after a restore.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is DialogManager) {
            // A DialogManager with no type gets no listeners. Its left button always goes through
            // dialogAction with helpUsed false; only MOVE_TO_GAME gets a right button, which shows
            // the game marker.
            childFragment.type?.dialogType?.let { type ->
                childFragment.leftButtonListener = {
                    dialogAction(type, false)
                }
                if (type == DialogType.MOVE_TO_GAME) {
                    childFragment.rightButtonListener = { questManager?.showGameMarker() }
                }
            }
        } else if (childFragment is AbstractGameDialog) {
            // The game dialog reports the end of a game to the manager, which can then emit
            // GAME_FINISHED.
            childFragment.gameFinishedListener = { questManager?.gameFinished() }
        }
    }

    /**
     * Inflates the layout inside a sliding panel; slidingPanelView is later used by the
     * description fragment and by rebindBottomPanel.
     */
    protected val coreInflater by lazy { CoreInflater(context).withSlidingPanel(R.layout.quest_game_sliding_panel, R.layout.quest_game_sliding_panel_content) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            coreInflater.inflate(layoutId)

    /**
     * Fresh instances are used on first creation; on recreation onViewCreated replaces them with
     * the fragments the manager restored, so these references point at what is actually shown.
     */
    var mapFragment = BaseQuestMapFragment()
    var mapInfoFragment = QuestMapInfoFragment()
    var progressFragment = QuestProgressFragment()
    var errorFragment = ErrorInfoFragment()

    /**
     * Supplied by subclasses and placed in the description container like the other children.
     */
    abstract var descriptionFragment: AbstractQuestDescriptionFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            // Each child goes in its own transaction, and commit runs asynchronously, so the
            // children may not be attached yet when this method returns.
            childFragmentManager.beginTransaction().replace(R.id.map_fragment_container, mapFragment).commit()
            childFragmentManager.beginTransaction().replace(R.id.info_fragment_container, mapInfoFragment).commit()
            childFragmentManager.beginTransaction().replace(R.id.progress_fragment_container, progressFragment).commit()
            childFragmentManager.beginTransaction().replace(R.id.description_fragment_container, descriptionFragment).commit()
            childFragmentManager.beginTransaction().replace(R.id.error_fragment_container, errorFragment).commit()
        } else {
            // These non-null casts throw if a container is empty or holds a fragment of another
            // type.
            mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment_container) as BaseQuestMapFragment
            mapInfoFragment = childFragmentManager.findFragmentById(R.id.info_fragment_container) as QuestMapInfoFragment
            progressFragment = childFragmentManager.findFragmentById(R.id.progress_fragment_container) as QuestProgressFragment
            descriptionFragment = childFragmentManager.findFragmentById(R.id.description_fragment_container) as AbstractQuestDescriptionFragment
            errorFragment = childFragmentManager.findFragmentById(R.id.error_fragment_container) as ErrorInfoFragment
        }

        // The subscription is added to compositeDisposable, so it is released together with the
        // fragment's other subscriptions.
        compositeDisposable.add(questViewModel.questWithPlayCreationEmitter
                .flatMapSingle { (quest, questPlay) ->
                    val linkedQuest = linkBeforeQuestLoaded(quest)
                    // Three cases: a null play yields (quest, null) and ends in the error
                    // callback; an unsaved play is saved first and paired with the saved copy; a
                    // saved play passes through unchanged.
                    questPlay?.let {
                        if (!it.savedInDatabase) {
                            questViewModel.questPlayRepository.saveQuestPlay(it).map { saved -> linkedQuest to saved }
                        } else
                            Single.just(linkedQuest to it)
                    } ?: Single.just(linkedQuest to null)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (quest, questPlay) ->
                    if (questPlay != null) {
                        onQuestLoaded(quest, questPlay)
                    } else {
                        // A missing play is reported as a failure through the same path as a
                        // stream error.
                        onLinkBeforeQuestLoadedError(NullPointerException())
                    }

                }, { throwable ->
                    onLinkBeforeQuestLoadedError(throwable)
                })
        )

        // The start button on the info panel advances the manager from its current state.
        mapInfoFragment.onStartGameListener = { questManager?.next() }
    }

    /**
     * The default reports a failure state to the activity, using the throwable's localized
     * message.
     */
    open fun onLinkBeforeQuestLoadedError(it: Throwable) {
        forceActivityState(ResponseState.FAILURE(it.localizedMessage))
    }

    /**
     * Hook that lets subclasses adjust the quest before play. It runs upstream of
     * observeOn(mainThread), so it is not guaranteed to run on the main thread.
     */
    open fun linkBeforeQuestLoaded(quest: Quest): Quest {
        return quest
    }

    open fun onQuestLoaded(quest: Quest, questPlay: QuestPlay) {
        quest.position?.let { mapFragment.moveCamera(it) }
        // Selects every stored play-game row whose quest id matches this quest.
        val sql = QuestPlayGameSqlBuilder().withAll()
                .filterByQuestId { FilterOption.EQ(it, quest.id) }

        val playGameRepository = QuestPlayGameRepository(QuestDatabaseManager)
        // If this query fails, the error is only printed and no QuestManager is created.
        compositeDisposable.add(playGameRepository.getAndConvertItems(sql.buildSql())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ playGames ->
                    val resumeState = if (playGames.isNotEmpty()) {
                        // Resume at the game following the last one already started
                        var lastPosition = 0
                        // Pairs each row's game id with true when its timeStart is 0. The !! below
                        // requires every row to have a non-null questGameId.
                        val idAndStartList = playGames.map { it.questGameId to (it.timeStart.value == 0L) }
                        // Games are walked in quest order and the last game that has a row wins.
                        // Games [A,B,C] with A started and B at timeStart 0 give A → 1, then B → 1
                        // with the camera on A, so the result is GAME(1). If A and B are both
                        // started, the result is GAME(2).
                        quest.games?.forEachIndexed { position, questGame ->
                            if (idAndStartList.map { it.first!! }.contains(questGame.id)) {
                                val idAndStart = idAndStartList.first { it.first!! == questGame.id }
                                if (idAndStart.second) {
                                    lastPosition = position
                                    if (position > 0) {
                                        quest.games!![position - 1].position?.let { mapFragment.moveCamera(it) }
                                    }
                                } else {
                                    lastPosition = position + 1
                                    quest.games!![position].position?.let { mapFragment.moveCamera(it) }
                                }
                            }
                        }
                        // When rows exist but none matches a game of this quest, lastPosition
                        // stays 0 and the result is GAME(0), not BEGINNING.
                        RestoreState.GAME(lastPosition)
                    } else
                        RestoreState.BEGINNING

                    // Disposes any earlier manager so a repeated emission does not leave two
                    // managers running.
                    questManager?.dispose()
                    questManager = QuestManager(quest, questPlay, this, questViewModel.questPlayRepository, playGameRepository, lifecycle)
                    // The application must be a BaseQuestApplication; otherwise this cast throws.
                    questManager?.start((context?.applicationContext as BaseQuestApplication).questSettings, observeUserLocation(), resumeState)
                }, { it.printStackTrace() }))

        // Runs right away, without waiting for the play-game query.
        coreInflater.slidingPanelView?.let { descriptionFragment.observePanel(it) }

        // The start marker is added only when the quest has a position. Dialogs raised from the
        // map pass helpUsed true, so their action buttons call useHelp instead of next.
        quest.position?.let {
            mapFragment.addStartMarker(it)
            mapFragment.dialogAction = { dialogType -> dialogAction(dialogType, true) }
        }
    }

    /**
     * For MOVE_TO_START, MARKER_SHOW, MOVE_TO_GAME and RUN_GAME, helpUsed decides between useHelp
     * and next. ARRIVED_AT_START and PASSWORD ignore it, and RESET_GAME does nothing.
     */
    fun dialogAction(dialogType: DialogType, helpUsed: Boolean) {
        fun action(useHelp: Boolean) {
            if (useHelp)
                questManager?.useHelp()
            else
                questManager?.next()
        }

        when (dialogType) {
            DialogType.MOVE_TO_START -> action(helpUsed)
            DialogType.MARKER_SHOW -> action(helpUsed)
            DialogType.ARRIVED_AT_START -> questManager?.arrivedAtStart()
            DialogType.MOVE_TO_GAME -> action(helpUsed)
            DialogType.RUN_GAME -> action(helpUsed)
            is DialogType.PASSWORD -> questManager?.passwordConfirmed()
            is DialogType.RESET_GAME -> {}
        }
    }

    /**
     * The tag check keeps a repeated callback from stacking a second start dialog and playing the
     * sound again.
     */
    override fun onQuestStarted() {
        if (childFragmentManager.findFragmentByTag(startDialog) == null) {
            DialogManager.init(questSettings.ARRIVED_AT_START)
                    .show(childFragmentManager, startDialog)
            playArriveSound()
        }
    }

    private fun playArriveSound() {
        mediaManager.loadResourceMusic(R.raw.arrive)
        mediaManager.start()
    }

    override fun onDistanceChanged(distance: Int) {
        mapInfoFragment.rebindDistance(distance)
    }

    /**
     * The map and the bottom panel are rebound for every state before the state-specific work.
     * WAITING_FOR_START also resets progress to 0 of 0.
     */
    override fun onQuestStateChanged(questState: QuestState) {
        questManager?.let { mapFragment.rebind(it.quest, questState) }
        rebindBottomPanel(questState)
        when {
            questState == QuestState.WAITING_FOR_START -> {
                questManager?.quest?.position?.let { mapInfoFragment.rebind(questState, it) }
                progressFragment.rebind(0, 0)
                mapFragment.translateMapButtons()
            }
            questState is QuestState.WAITING_FOR_GAME -> {
                prepareGameDescription(questState, questState.game)
            }
            questState is QuestState.READY_TO_PLAY -> {
                prepareGameDescription(questState, questState.game)
                // The move-to-game prompt appears only when help was not used and the state asks
                // for a dialog.
                if (!questState.helpUsed && questState.showDialog)
                    startDialog(questSettings.MOVE_TO_GAME, moveToGameDialog)
            }
            questState is QuestState.GAME_ACTIVATED -> {
                // The sound plays on every activation, even when the game dialog is already
                // showing.
                playArriveSound()
                if (childFragmentManager.findFragmentByTag(gameDialogTag) == null) {
                    val args = Bundle().apply {
                        putGame(questState.game)
                    }
                    // The same gameDialog instance is reused; its arguments are set before show so
                    // the dialog receives the current game.
                    gameDialog.arguments = args
                    gameDialog.show(childFragmentManager, gameDialogTag)
                }
            }
            // Settings choose the password dialog from the new and old passwords; its left button
            // calls passwordConfirmed.
            questState is QuestState.GAME_FINISHED -> startDialog(questSettings.getPasswordType(questState.newPassword, questState.oldPassword), passwordDialog)
            questState == QuestState.FINISHED -> questManager?.let { onQuestFinished(it.quest) }
        }
    }

    abstract fun onQuestFinished(quest: Quest)

    /**
     * Points the info panel at the game's position when it has one, and fills the description once
     * a manager and its quest exist.
     */
    protected open fun prepareGameDescription(questState: QuestState, game: QuestGame) {
        game.position?.let { mapInfoFragment.rebind(questState, it) }
        mapFragment.translateMapButtons()
        questManager?.quest?.let { descriptionFragment.rebind(it, game) }
    }

    /**
     * Does nothing when a fragment with this tag is already present.
     */
    private fun startDialog(dialogInfo: DialogInfo, tag: String) {
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            DialogManager.init(dialogInfo)
                    .show(childFragmentManager, tag)
        }
    }

    override fun onHelpTypeChanged(helpType: HelpType) {
        mapFragment.setHelpListener(helpType)
    }

    override fun onMapPlacesChanged(quest: Quest, visited: List<QuestGame>, currentGame: QuestGame, displayMarker: Boolean) {
        mapFragment.rebindPois(quest, visited, currentGame, displayMarker)
    }

    override fun onAreaChanged(show: Boolean, center: LatLng?, radius: Int) {
        mapFragment.onAreaChanged(show, center, radius)
    }

    override fun onQuestProgressChanged(current: Int, total: Int) {
        progressFragment.rebind(current, total)
    }

    /**
     * Disposes the manager only here, in onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        questManager?.dispose()
    }

    /**
     * Read again on every access. It requires an attached fragment, because a null context makes
     * the cast throw.
     */
    private val questSettings: AbstractQuestSettings
        get() = (context?.applicationContext as BaseQuestApplication).questSettings

    /**
     * States not listed here, such as GAME_ACTIVATED and GAME_FINISHED, leave the panel as it is.
     */
    protected open fun rebindBottomPanel(state: QuestState) {
        when {
            state == QuestState.WAITING_FOR_START -> coreInflater.slidingPanelView?.hide()
            state is QuestState.WAITING_FOR_GAME -> coreInflater.slidingPanelView?.expand()
            state is QuestState.READY_TO_PLAY -> coreInflater.slidingPanelView?.collapse()
            state == QuestState.FINISHED -> coreInflater.slidingPanelView?.collapse()
        }
    }
}
