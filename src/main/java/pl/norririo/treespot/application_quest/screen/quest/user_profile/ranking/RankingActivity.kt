/*
 * Hosts the ranking screen: the activity supplies a RankingFragment as its data fragment and a
 * title from the ranking string resource. Once created, it hands the fragment a list-loading call.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import android.os.Bundle
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_core.BaseTreespotActivity

class RankingActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = RankingFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.ranking)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after the base setup in super.onCreate; the lambda given to loadList returns its
        // argument unchanged.
        dataFragment.onViewCreatedTransmitter.run<RankingFragment> {
            loadList { it }
        }
    }

}
