/*
 * Hosts the quest game list and asks its fragment to load the list once the fragment's view
 * exists. onCreate reads the fragment's view-created transmitter and either runs the load at once
 * or queues it in the transmitter's runnables.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.list

import android.os.Bundle
import androidx.fragment.app.Fragment

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_quest.R

class QuestGameListActivity : BaseTreespotActivity() {

  override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)

  override var dataFragment: AbstractPostFragment = QuestGameListFragment()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val transmitter = dataFragment.onViewCreatedTransmitter
    // loadList gets an identity lambda, so whatever it maps passes through unchanged.
    val action: QuestGameListFragment.() -> Unit = { loadList { it } }
    val fragment = transmitter.fragment
    // If the transmitter holds any other kind of fragment, no load is run or queued.
    if (fragment is QuestGameListFragment) {
      // Run now if the fragment's view already exists, otherwise queue until it does
      if (!transmitter.isViewCreated) {
        // The cast only widens the receiver type; it holds because the check above proved the
        // fragment is a QuestGameListFragment.
        @Suppress("UNCHECKED_CAST")
        transmitter.fragmentRunnables.add(action as Fragment.() -> Unit)
      } else {
        fragment.action()
      }
    }
  }
}
