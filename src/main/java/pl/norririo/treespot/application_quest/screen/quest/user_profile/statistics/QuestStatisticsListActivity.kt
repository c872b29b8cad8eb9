/*
 * Shows the statistics list screen and, once the activity is created, makes its
 * QuestStatisticsListFragment load the list through the fragment's view-created transmitter, so
 * loading can wait for the fragment's view.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.statistics

import android.os.Bundle
import androidx.fragment.app.Fragment
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestStatisticsListActivity : BaseTreespotActivity() {
    override var dataFragment: AbstractPostFragment = QuestStatisticsListFragment()
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.statistics)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transmitter = dataFragment.onViewCreatedTransmitter
        // Written as a QuestStatisticsListFragment extension so it can be stored among the
        // transmitter's generic Fragment actions and later run with the fragment as receiver;
        // loadList gets a lambda that returns its argument unchanged.
        val loadStatistics: QuestStatisticsListFragment.() -> Unit = {
            loadList { it }
        }
        val fragment = transmitter.fragment
        // If the transmitter holds some other fragment, nothing is loaded.
        if (fragment is QuestStatisticsListFragment) {
            // Queue the call until the fragment's view exists, otherwise run it right away
            if (!transmitter.isViewCreated) {
                @Suppress("UNCHECKED_CAST")
                transmitter.fragmentRunnables.add(loadStatistics as Fragment.() -> Unit)
            } else {
                fragment.loadStatistics()
            }
        }
    }

}
