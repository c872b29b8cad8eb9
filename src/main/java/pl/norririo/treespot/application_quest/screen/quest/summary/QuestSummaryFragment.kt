/*
 * Shows a finished quest's summary and a diploma button that opens QuestGetDiplomaActivity. The
 * base fragment loads the data through the summary view model and passes it to
 * onQuestSummaryLoaded. That method shows or hides the button according to the play's password. It
 * also wires the button's click to bundle the quest, the play and its games into the diploma
 * screen's intent. Each later bindPassword call re-runs the same visibility check, so the button
 * follows the password bound last.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import android.os.Bundle
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestSummaryBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractQuestSummaryFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractQuestSummaryViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractSendGameSummaryFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.putQuest
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestPlayGames
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestGetDiplomaActivity

class QuestSummaryFragment : AbstractQuestSummaryFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_quest_summary

    /**
     * Scoped to this fragment through ViewModelProviders, so the same QuestSummaryViewModel
     * instance is returned for the fragment's lifetime, including across configuration changes.
     */
    override val questViewModel: AbstractQuestSummaryViewModel by lazy {
        ViewModelProviders.of(this).get(QuestSummaryViewModel::class.java)
    }

    override val questSummaryBinder: BaseQuestSummaryBinder by lazy {
        // Lazy because it needs the inflated root view: reading it before the view exists fails,
        // and so does a root that is not a ViewGroup.
        BaseQuestSummaryBinder(view as ViewGroup, context)
    }

    /**
     * Created eagerly, together with this fragment.
     */
    override val sendGameFragment: AbstractSendGameSummaryFragment = SendGameSummaryFragment()

    override fun onQuestSummaryLoaded(questSummary: QuestGameSummary) {
        super.onQuestSummaryLoaded(questSummary)
        val questPlay = questSummary.questPlay
        // A missing play counts as an empty password, so prepareDiplomaButton always receives a
        // string.
        val password = questPlay?.password ?: ""
        prepareDiplomaButton(password)
        view!!.findViewById<TextView>(R.id.get_diploma).onClick {
            // The games are copied into a new ArrayList, and that copy is what goes into the
            // bundle.
            val questPlayGames = ArrayList<QuestPlayGame>()
            questPlayGames.addAll(questSummary.playGames)
            val currentQuestPlay = questSummary.questPlay
            // Overwrites the play's password on the shared summary object with the quest's own
            // password before the play is bundled.
            currentQuestPlay?.password = questSummary.quest.password
            // Without a play there is nothing to pass to the diploma screen, so the click only
            // shows an error toast.
            if (currentQuestPlay != null) {
                val data = Bundle()
                    .putQuest(questSummary.quest)
                    .putQuestPlay(currentQuestPlay)
                    .putQuestPlayGames(questPlayGames)
                val i = Intent(context, QuestGetDiplomaActivity::class.java)
                i.putExtras(data)
                context.startWithDefaultAnimation(i)
            } else {
                Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun prepareDiplomaButton(password: String) {
        if (QuestPasswordManager.isPasswordFilled(password)) {
            view!!.findViewById<TextView>(R.id.get_diploma).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.get_diploma).visibility = View.GONE
        }
    }

    /**
     * Keeps the button's visibility in step with whichever password is bound after loading.
     */
    override fun bindPassword(password: String) {
        super.bindPassword(password)
        prepareDiplomaButton(password)
    }
}
