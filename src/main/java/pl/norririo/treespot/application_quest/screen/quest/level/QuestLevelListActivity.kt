/*
 * Hosts a QuestLevelListFragment as its data fragment, titled from a string resource, and starts
 * that fragment's level list load from onCreate once the fragment's view exists.
 */
package pl.norririo.treespot.application_quest.screen.quest.level

import android.os.Bundle
import androidx.fragment.app.Fragment
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestLevelListActivity:BaseTreespotActivity(){
    /**
     * Built with the activity, so its onViewCreatedTransmitter can already be read in onCreate.
     */
    override var dataFragment: AbstractPostFragment = QuestLevelListFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.levels)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs the list load now if the fragment's view already exists, otherwise queues it for onViewCreated
        val onViewCreatedTransmitter = dataFragment.onViewCreatedTransmitter
        // The lambda passed to loadList returns its argument unchanged.
        val loadLevels: QuestLevelListFragment.() -> Unit = {
            loadList { it }
        }
        val fragment = onViewCreatedTransmitter.fragment
        // If the transmitter holds any other fragment type, no load is started.
        if (fragment is QuestLevelListFragment) {
            if (!onViewCreatedTransmitter.isViewCreated) {
                // The cast only changes the receiver type; the lambda still expects a
                // QuestLevelListFragment receiver, which the check above confirms.
                @Suppress("UNCHECKED_CAST")
                onViewCreatedTransmitter.fragmentRunnables.add(loadLevels as Fragment.() -> Unit)
            } else {
                fragment.loadLevels()
            }
        }

    }

}
