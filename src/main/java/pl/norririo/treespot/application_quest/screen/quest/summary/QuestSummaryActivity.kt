/*
 * Hosts the quest summary screen by giving the base activity a title taken from the summary string
 * resource and a QuestSummaryFragment for the content.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestSummaryActivity : BaseTreespotActivity() {

    /**
     * Built on first access, so the relay is created only when the base activity asks for it.
     */
    override val titleProvider: RxRelay<String> by lazy {
        TitleProvider.withSimple(R.string.summary)
    }

    override var dataFragment: AbstractPostFragment = QuestSummaryFragment()
}
