/*
 * Hosts registration by giving the base activity a CreateAccountFragment as its data fragment and
 * a title relay built from the registration string.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.register

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class CreateAccountActivity : BaseTreespotActivity() {
    /**
     * Each activity instance creates its own fragment here.
     */
    override var dataFragment: AbstractPostFragment = CreateAccountFragment()
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.registration)
}
