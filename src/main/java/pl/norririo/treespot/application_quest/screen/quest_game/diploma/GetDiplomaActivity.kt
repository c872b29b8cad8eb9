/*
 * Hosts the diploma screen: the base activity shows a GetDiplomaFragment as its data fragment and
 * takes its title from the outdoor games string resource.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.diploma

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class GetDiplomaActivity : BaseTreespotActivity() {

  override var dataFragment: AbstractPostFragment = GetDiplomaFragment()
  override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)

}
