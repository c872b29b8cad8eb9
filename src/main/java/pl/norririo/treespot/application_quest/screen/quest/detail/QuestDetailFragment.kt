/*
 * Shows a quest's details and sets its two buttons from the quest's saved play state: start,
 * continue, summary or reset. onQuestLoaded gets the quest and its optional play from the base
 * fragment. Its click handlers open QuestGameActivity or QuestSummaryActivity with the quest id in
 * a bundle, or show a reset dialog. When that dialog attaches as a child fragment,
 * onAttachFragment gives it a confirm action that deletes the saved progress off the main thread
 * and then reloads the quest, so onQuestLoaded runs again with the new state.
 */
package pl.norririo.treespot.application_quest.screen.quest.detail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail.AbstractQuestDetailFragment
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.uiThread
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.game.quest_game.QuestGameActivity
import pl.norririo.treespot.application_quest.screen.quest.QuestViewModel
import pl.norririo.treespot.application_quest.screen.quest.summary.QuestSummaryActivity

class QuestDetailFragment : AbstractQuestDetailFragment() {

    /**
     * Scoped to this fragment through ViewModelProviders and created on first read.
     */
    override val questViewModel: AbstractQuestViewModel by lazy {
        ViewModelProviders.of(this).get(QuestViewModel::class.java)
    }
    /**
     * Built on first read from the fragment's root view, so it must not be read before the view
     * exists; a null view fails the cast.
     */
    override val questBinder: BaseQuestBinder by lazy {
        BaseQuestBinder(view as ViewGroup)
    }
    override val layoutId: Int = R.layout.fragment_quest_detail

    /**
     * Tag for the reset dialog in childFragmentManager, shared by the STARTED and FINISHED
     * branches.
     */
    private val resetDialog = "resetDialog"

    override fun onQuestLoaded(quest_quest_play: Pair<Quest, QuestPlay?>) {
        super.onQuestLoaded(quest_quest_play)
        // A quest with no saved play (null second) is not started yet.
        when(quest_quest_play.second?.state ?: QuestPlay.QuestState.NOT_STARTED) {
            // Only the second button is shown here, and it starts the game; the first button is
            // hidden.
            QuestPlay.QuestState.NOT_STARTED -> {
                requireView().findViewById<TextView>(R.id.second_button).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.first_button).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.second_button).text = getString(R.string.start_game)
                requireView().findViewById<TextView>(R.id.second_button).onClick {
                    // Nothing is launched if the fragment has no arguments, although the id itself
                    // comes from the loaded quest, not from the arguments.
                    arguments?.let {
                        val bundle = Bundle().putQuestId(quest_quest_play.first.id)
                        context.startWithBundle(bundle, QuestGameActivity::class.java)
                    }
                }
            }
            // A play in progress shows both buttons: the first resumes the game with the same
            // quest id, and the second offers a reset.
            QuestPlay.QuestState.STARTED -> {
                requireView().findViewById<TextView>(R.id.second_button).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.first_button).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.first_button).text = getString(R.string.msg_continue)
                requireView().findViewById<TextView>(R.id.second_button).text = getString(R.string.reset)
                requireView().findViewById<TextView>(R.id.first_button).onClick {
                    arguments?.let {
                        val bundle = Bundle().putQuestId(quest_quest_play.first.id)
                        context.startWithBundle(bundle, QuestGameActivity::class.java)
                    }
                }
                requireView().findViewById<TextView>(R.id.second_button).onClick {
                    // The dialog type is taken from the app's quest settings for this quest; what
                    // confirming it does is set in onAttachFragment.
                    DialogManager.init(questSettings.getResetType(quest_quest_play.first))
                            .show(childFragmentManager, resetDialog)
                }
            }
            // Same layout as STARTED, except the first button opens the summary instead of the
            // game.
            QuestPlay.QuestState.FINISHED -> {
                requireView().findViewById<TextView>(R.id.second_button).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.first_button).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.first_button).text = getString(R.string.summary)
                requireView().findViewById<TextView>(R.id.second_button).text = getString(R.string.reset)
                requireView().findViewById<TextView>(R.id.first_button).onClick {
                    startSummaryActivity(quest_quest_play.first.id)
                }
                requireView().findViewById<TextView>(R.id.second_button).onClick {
                    DialogManager.init(questSettings.getResetType(quest_quest_play.first))
                            .show(childFragmentManager, resetDialog)
                }
            }
        }
    }
    /**
     * Sends only the quest id; the summary screen reads everything else itself.
     */
    protected fun startSummaryActivity(questId: Int) {
        val bundle = Bundle()
        bundle.putQuestId(questId)
        context.startWithBundle(bundle, QuestSummaryActivity::class.java)
    }

    /**
     * The scroll panel is handed to CustomWebViewClient together with the WebView.
     */
    override fun prepareDescription(detailScrollPanel: View?, detailDescriptionWebView: WebView, description: String) {
        val fontSettings = BaseTreespotApplication.settings.fontSettings
        detailDescriptionWebView.webViewClient = CustomWebViewClient(BaseTreespotApplication.application, detailScrollPanel)
        // A transparent background lets the layout behind the description show through.
        detailDescriptionWebView.setBackgroundColor(Color.TRANSPARENT)
        detailDescriptionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val webSettings = detailDescriptionWebView.settings
        webSettings.defaultTextEncodingName = "utf-8"
        // The decorator wraps the raw description in HTML with the configured font, colour, size
        // and left alignment. It is loaded with no base URL as UTF-8 HTML.
        detailDescriptionWebView.loadDataWithBaseURL(null, WebViewDecorator().removeHorizontalScroll().setTextAligment("left")
                .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT).setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                .build(description), "text/html", "UTF-8", null)
    }

    /**
     * Runs for every child fragment that attaches, so a reset dialog shown from either button gets
     * its confirm action here.
     */
    override fun onAttachFragment(childFragment: Fragment?) {
        super.onAttachFragment(childFragment)
        // Only DialogManager children are changed; for them only the RESET_GAME type does
        // anything, and other types get an empty branch.
        if (childFragment is DialogManager) {
            childFragment.leftButtonListener = {
                when(childFragment.type?.dialogType) {
                    is DialogType.RESET_GAME -> {
                        // Clears the saved progress of the quest and its games, then reloads the quest
                        doAsync {
                            // The listener's argument must hold the quest under "questArgument";
                            // if it is missing, the cast throws.
                            val quest = it["questArgument"] as Quest
                            questViewModel.questPlayRepository.removeQuestPlayByQuestId(quest.id)
                            // The quest's play and each game's play are kept separately, so both
                            // have to be removed for a full reset.
                            val questPlayGameRepository = QuestPlayGameRepository(QuestDatabaseManager, QuestPlayGameConverter())
                            // A quest with null games removes only its quest play.
                            quest.games?.forEach { game ->
                                questPlayGameRepository.removeQuestPlayGameByQuestGameId(game.id)
                            }
                            // The reload runs on the UI thread after the deletes finish. Without
                            // arguments it falls back to quest id 0.
                            uiThread {
                                questViewModel.loadQuest(arguments?.questId ?: 0)
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }
    /**
     * Read from the application, which must be a BaseQuestApplication, or the cast throws;
     * requireContext also throws when the fragment is detached.
     */
    protected val questSettings: AbstractQuestSettings
        get() = requireContext().applicationContext.let {
            (it as BaseQuestApplication).questSettings
        }

}
