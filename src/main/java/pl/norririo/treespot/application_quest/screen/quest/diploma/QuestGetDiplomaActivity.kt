/*
 * Hosts the diploma screen by giving the base activity a QuestGetDiplomaFragment as its data
 * fragment and a title built from the diploma string resource.
 */
package pl.norririo.treespot.application_quest.screen.quest.diploma

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestGetDiplomaActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = QuestGetDiplomaFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.diploma)

}
