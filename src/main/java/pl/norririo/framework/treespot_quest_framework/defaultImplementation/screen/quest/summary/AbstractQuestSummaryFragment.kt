/*
 * Shows the end-of-quest summary screen. On each resume it asks the view model to load the quest
 * named in the arguments. The view model's emitter then delivers a QuestGameSummary, which the
 * subscription binds to the views. If the stored password is incomplete, tapping the password
 * field opens a PasswordDialog. The dialog's listener, installed when it attaches, shows the
 * entered text and saves it into the quest play in the background. The fragment may also host a
 * send-game child and play a fanfare on first creation; playback stops on pause.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestSummaryBinder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.password.PasswordDialog
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.uiThread
import pl.norririo.library.state.ResponseState
import pl.norririo.library.view_utils_library.onClick

abstract class AbstractQuestSummaryFragment : ArgumentProcessorFragment() {

    /**
     * Tag for the password dialog in the child fragment manager.
     */
    private val passwordDialog = "passwordDialog"

    abstract val questViewModel: AbstractQuestSummaryViewModel
    abstract val questSummaryBinder: BaseQuestSummaryBinder
    /**
     * Created from the context on first use, which is onCreate when the fanfare plays and
     * otherwise onPause.
     */
    protected open val mediaManager: SimpleMediaManager by lazy { MediaManagerFactory.getMediaManager(context) }

    /**
     * Null by default, so no send-game child is added unless a subclass supplies one.
     */
    open val sendGameFragment: AbstractSendGameSummaryFragment? = null

    override fun onResume() {
        super.onResume()
        // A missing bundle or quest id becomes 0, which skips loading; otherwise the load repeats
        // on every resume.
        val questId = arguments?.getQuestId() ?: 0
        if (questId != 0) {
            questViewModel.loadQuest(questId)
        }
    }

    override fun onPause() {
        super.onPause()
        mediaManager.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or flag counts as false, so the fanfare plays only when a caller asks
        // for it, and only on first creation, not again when the screen is recreated.
        val playFanfare = arguments?.getBoolean(PLAY_FANFARE) == true
        if (playFanfare && savedInstanceState == null) {
            mediaManager.loadResourceMusic(R.raw.fanfare)
            mediaManager.start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only on first creation, because after recreation the child fragment manager
        // restores the existing child itself.
        if (savedInstanceState == null) {
            val questId = arguments?.getQuestId() ?: 0
            val sendGameBundle = Bundle().apply {
                // The child gets the same quest id, or 0 when none was passed.
                putQuestId(questId)
            }
            sendGameFragment?.also {
                it.arguments = sendGameBundle
                childFragmentManager.beginTransaction().replace(R.id.send_game_fragment_container, it).commit()
            }
        }

        // The map runs before observeOn, so the hook runs on the emitter's thread and only binding
        // happens on the main thread. Any error, from the hook or the emitter, ends the stream and
        // reports a failure state.
        compositeDisposable.add(questViewModel.questWithPlayEmitter
                .map { linkBeforeQuestSummaryLoaded(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onQuestSummaryLoaded(it)
                }, {
                    onLinkBeforeQuestSummaryLoadedError(it)
                }))
    }

    /**
     * Returns the summary unchanged by default; an override may replace it, and anything it throws
     * goes to onLinkBeforeQuestSummaryLoadedError.
     */
    open fun linkBeforeQuestSummaryLoaded(questSummary: QuestGameSummary): QuestGameSummary {
        return questSummary
    }

    open fun onLinkBeforeQuestSummaryLoadedError(it: Throwable) {
        forceActivityState(ResponseState.FAILURE(it.localizedMessage))
    }

    open fun onQuestSummaryLoaded(questSummary: QuestGameSummary) {
        questSummaryBinder.bind(questSummary)
        val questPlay = questSummary.questPlay
        val password = questPlay?.password ?: ""
        // The tap handler is attached only when the password is incomplete and the binder has not
        // shown the no-password message. A missing quest play counts as an empty password.
        if (!QuestPasswordManager.isPasswordFilled(password) && "${questSummaryBinder.passwordTextView?.text}" != BaseTreespotApplication.getString(R.string.msg_game_doesnt_have_password)) {
            questSummaryBinder.passwordTextView?.onClick {
                val dialog = PasswordDialog().apply {
                    // The dialog receives the password as currently displayed and the quest's full
                    // password under these keys.
                    arguments = Bundle().apply { putString("PasswordDialog_password", questSummaryBinder.passwordTextView?.text.toString())
                        putString("PasswordDialog_fullPassword", questSummary.quest.password)
                    }
                }
                dialog.show(childFragmentManager, passwordDialog)
            }
        }
    }

    open fun bindPassword(password: String) {
        questSummaryBinder.bindPassword(password)
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is PasswordDialog) {
            // Set on attach, so a dialog restored after recreation also gets the listener again.
            childFragment.passwordListener = {
                bindPassword(it)
                val questId = arguments?.getQuestId() ?: 0
                doAsync {
                    val questPlayRepository = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
                    val questPlay = questPlayRepository.findQuestPlayByQuestId(questId)
                    // When no play is stored for the quest, nothing is saved, though the entered
                    // text stays displayed.
                    if (questPlay != null) {
                        questPlay.password = it
                        questPlayRepository.updateQuestPlay(questPlay)
                    }

                    uiThread {
                        // Read from the play just updated, so the check sees the newly entered
                        // password.
                        val password = questPlay?.password ?: ""
                        // Once the password is complete, the field no longer opens the dialog
                        if (QuestPasswordManager.isPasswordFilled(password))
                            questSummaryBinder.passwordTextView?.onClick {  }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Argument key for a boolean that requests the fanfare.
         */
        const val PLAY_FANFARE = "PLAY_FANFARE"
    }

}
