/*
 * Sets up the shared quest game list screen for this app. The view model is a QuestGameViewModel
 * scoped to the hosting activity. The default SQL builder is extended with withHasPlayGame. Rows
 * are inflated from row_quest_game into QuestGameViewHolder and shown by a QuestGameListAdapter.
 * The screen state maps each list model the view model emits to a ResponseState.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.list

import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.AbstractQuestGameViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.list.AbstractQuestGameListFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.state.ResponseState
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest_game.QuestGameViewModel
import pl.norririo.treespot.application_quest.screen.quest_game.detail.QuestGameDetailActivity

class QuestGameListFragment : AbstractQuestGameListFragment() {

  /**
   * It is shared with other fragments of the same activity; activity!! throws if this is first
   * read while the fragment has no activity.
   */
  override val viewModel: AbstractQuestGameViewModel by lazy { ViewModelProviders.of(activity!!).get(QuestGameViewModel::class.java) }
  override val questDetailActivityClass = QuestGameDetailActivity::class.java
  /**
   * This extends the builder the parent class provides and keeps everything else from it.
   */
  override val defaultSqlBuilder = super.defaultSqlBuilder.withHasPlayGame()

  override val reloadOnResume = true

  private var rowLayout = R.layout.row_quest_game

  override val viewHolderManager: BaseViewHolderManager<QuestGame> by lazy {
    BaseViewHolderManager<QuestGame> { parent ->
      QuestGameViewHolder(layoutInflater.inflate(rowLayout, parent, false))
    }
  }

  /**
   * Lazy, so the view model is first reached only when the state stream is first read.
   */
  override val stateEmitter: Observable<ResponseState> by lazy {
    viewModel.questGameListModelEmitter.map { it.toState() }
  }

  override fun createAdapter(): AutoNotifyRecyclerAdapter<QuestGame> = QuestGameListAdapter(viewHolderManager)
}
