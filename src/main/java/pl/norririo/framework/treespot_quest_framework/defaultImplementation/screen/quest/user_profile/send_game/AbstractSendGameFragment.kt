/*
 * Sends the player's finished quest games through a background service and shows the outcome on a
 * screen. load() runs once when the view state is restored and again on each reload(). It either
 * checks the stored finished plays when nothing is queued, or starts the send task and follows the
 * service state stream until IDLE or ERROR. The synchronizeError flag links an ERROR with code
 * 4002 to the IDLE state that follows it. Subclasses supply the service class, the binder that
 * draws each state, and what onGameSend() does.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.SerialDisposable
import io.reactivex.subjects.PublishSubject

import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.UserPreferences
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick

abstract class AbstractSendGameFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.fragment_send_game

    /**
     * Each emission runs load() on the main thread; reload() is the only producer besides the
     * initial startWith value.
     */
    private val loadSubject = PublishSubject.create<Boolean>()

    abstract val backgroundTaskServiceClass: Class<*>

    /**
     * Called when nothing is left to send or when a send reaches IDLE without a reported error.
     */
    abstract fun onGameSend()

    /**
     * Set when the service reports error 4002; while it is true, an IDLE state never completes the
     * send. Each new send clears it.
     */
    private var synchronizeError = false

    // The latest load()'s service state subscription; the next load() disposes it.
    private val serviceStateSubscription = SerialDisposable().also { compositeDisposable.add(it) }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // startWith(true) makes the first load run immediately, so a restored view always shows a
        // current state.
        loadSubject
            .startWith(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                load()
            }, {
                throw it
            })
            .addTo(compositeDisposable)

        // Try again only restarts the service, and the state subscription from the last load()
        // shows the result; a load() with nothing queued never sets one up.
        view!!.findViewById<Button>(R.id.try_again).onClick {
            sendGame()
        }
    }

    private fun load() {
        // A missing or zero quest id means all queued games are sent, not a single quest.
        val questId = arguments?.getQuestId() ?: 0
        val isSendSingleQuest = questId != 0
        // Nothing is queued, so the result depends on the stored finished plays alone.
        if (!shouldSend(isSendSingleQuest)) {
            compositeDisposable.add(QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
                .getAndConvertItems(QuestPlaySqlBuilder()
                    .filterByFinished()
                    .buildSql())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view!!.findViewById<TextView>(R.id.success).visibility = View.VISIBLE
                    // With no finished plays, an empty token shows the no-account view instead of
                    // completing; any finished plays complete regardless of the token.
                    if(it.isEmpty()) {
                        if (UserPreferences.loadToken().isNotEmpty()) {
                            onGameSend()
                        } else {
                            sendGameBinder.showNoAccount()
                        }
                    } else {
                        onGameSend()
                    }
                }, {
                    throw it
                })
            )
        } else if (UserPreferences.loadToken().isNotEmpty()) {
            sendGame()
            // Progress is shown at once, before the service reports its first state.
            sendGameBinder.showProgress()
            // SerialDisposable.set disposes the previous load's subscription, so repeated reloads
            // never stack several state handlers.
            serviceStateSubscription.set(TaskEmitter.BackgroundTaskEmitter.observeServiceState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { taskServiceState ->
                    when (taskServiceState) {
                        is TaskServiceState.WORKING -> sendGameBinder.showProgress()
                        TaskServiceState.IDLE -> {
                            // After a 4002 error, IDLE is ignored until a new send or another
                            // error clears the flag.
                            if (!synchronizeError) {
                                // The id is compared as a string, such as "12" for quest 12; if it
                                // is still queued the send did not go through.
                                if (GamesPreferences().loadGamesToSend().contains(questId.toString())) {
                                    // When the synchronize error is already on screen, IDLE falls
                                    // through to onGameSend() instead of overwriting it with the
                                    // generic error.
                                    if (view!!.findViewById<TextView>(R.id.synchronize_error).visibility != View.VISIBLE) {
                                        sendGameBinder.showError()
                                        return@subscribe
                                    }
                                }
                                onGameSend()
                                // Emits true on SendGameUtils.sendGameEmitter after every
                                // completed send, single or batch.
                                SendGameUtils.sendGameEmitter.onNext(true)
                            }
                        }
                        is TaskServiceState.ERROR -> {
                            // quest has to be synchronized before it can be sent
                            if (taskServiceState.errorCode == 4002) {
                                synchronizeError = true
                                // For a single quest the screen already knows which quest it is,
                                // so no lookup is needed.
                                if (questId != 0) {
                                    sendGameBinder.showSynchronizeError(context!!)
                                } else {
                                    // A missing or non-Int attribute yields null, and then no
                                    // error message is shown at all.
                                    val questIdError = taskServiceState.customAttributes["questIdToSynchronize"] as? Int
                                    questIdError?.let {
                                        compositeDisposable.add(QuestRepository(
                                            QuestGameRepository(
                                                QuestTaskRepository(
                                                    QuestTaskConverter()
                                                )
                                            )
                                        ).getAndConvertItem(
                                            QuestSqlBuilder()
                                                .withName()
                                                .filterById { FilterOption.EQ(it, questIdError) }
                                                .buildSql()
                                        )
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({
                                                // The quest name is loaded from the database and
                                                // added to the synchronize error message.
                                                sendGameBinder.showSynchronizeError(context!!, it.name)
                                            }, { throw it }))
                                    }
                                }
                            } else {
                                // Clearing the flag lets the next IDLE complete the send again.
                                synchronizeError = false
                                sendGameBinder.showError()
                            }
                        }
                    }
                })
        } else {
            // With pending games but no token, sending is not attempted.
            sendGameBinder.showNoAccount()
        }
    }

    /**
     * True when the single quest is still queued, or, in batch mode, when any game is queued.
     */
    private fun shouldSend(isSendSingleQuest: Boolean): Boolean {
        val gamesToSend = GamesPreferences().loadGamesToSend()
        return if (isSendSingleQuest) {
            gamesToSend.contains((arguments?.getQuestId() ?: 0).toString())
        } else {
            gamesToSend.isNotEmpty()
        }
    }

    private fun sendGame() {
        // Resets the state left by a previous 4002 error, so this attempt can complete on IDLE.
        synchronizeError = false
        val bundle = Bundle()
        bundle.putServiceTask(QuestTaskConstants.SEND_QUESTS_TASK)
        val questId = arguments?.getQuestId() ?: 0
        // Without a quest id in the bundle, the task gets no id.
        if (questId != 0) {
            bundle.putQuestId(questId)
        }
        // Starts the subclass's service class with the send-quests task in the bundle.
        context!!.startService(IntentFactory.createWithBundle(context!!,
            backgroundTaskServiceClass, bundle))
    }

    abstract val sendGameBinder: BaseSendGameBinder

    fun reload() {
        loadSubject.onNext(true)
    }
}
