/*
 * Main quest game fragment that fixes its layout, description panel and game dialog, and reacts
 * when the quest ends. On finish it queues the quest id for sending, closes the current activity
 * and opens the summary screen with fanfare enabled.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.AbstractQuestGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel.AbstractQuestDescriptionFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.AbstractGameDialog
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractQuestSummaryFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.GamesPreferences
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.summary.QuestSummaryActivity

class QuestGameFragment : AbstractQuestGameFragment() {

    override var descriptionFragment: AbstractQuestDescriptionFragment = DescriptionFragment()
    override val layoutId: Int = R.layout.fragment_main_quest_game
    override val gameDialog: AbstractGameDialog = GameDialog()

    override fun onQuestFinished(quest: Quest) {
        // Queues the id as a string in GamesPreferences before the activity is closed below.
        GamesPreferences().addGameToSend(quest.id.toString())
        finishActivity()
        Bundle()
                .also { bundle ->
                    bundle.putQuestId(quest.id)
                    // The summary activity receives the quest id plus PLAY_FANFARE set to true.
                    // The bundle is built inside also, so the activity is started only after both
                    // extras are in place.
                    bundle.putBoolean(AbstractQuestSummaryFragment.PLAY_FANFARE, true)
                    context.startWithBundle(bundle, QuestSummaryActivity::class.java)
                }
    }

    /**
     * Lazy, so ViewModelProviders.of(this) runs on first use while the fragment is attached rather
     * than at construction. The model is scoped to this fragment.
     */
    override val questViewModel: AbstractQuestViewModel by lazy {
        ViewModelProviders.of(this).get(QuestGameDetailViewModel::class.java)
    }
}
