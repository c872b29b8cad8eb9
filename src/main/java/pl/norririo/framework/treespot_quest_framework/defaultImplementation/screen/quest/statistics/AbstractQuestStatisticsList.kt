/*
 * A list screen of finished quest plays whose data comes from a view model that subclasses must
 * supply. Loading is delegated: each query builder the base list hands to loadEntities is
 * forwarded to the view model, and the results come back through a single emitter. That one
 * emitter feeds both the list contents and the screen's response state, so both always reflect the
 * same sequence of models.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.statistics

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable

import pl.norririo.framework.core_treespot_framework.list.AbstractBasicListFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view.SwipeToDelete
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.state.ResponseState

abstract class AbstractQuestStatisticsList : AbstractBasicListFragment<QuestPlay, QuestPlaySqlBuilder>() {

    override val layoutId: Int = R.layout.base_fragment_list

    /**
     * The starting query applies filterByFinished, so unfinished plays are excluded unless a
     * different builder is loaded.
     */
    override val defaultSqlBuilder: QuestPlaySqlBuilder = QuestPlaySqlBuilder()
        .withAll()
        .filterByFinished()

    /**
     * Lazy because viewModel is abstract and only set by the subclass; reading it during this
     * class's construction would happen before the subclass initialises it.
     */
    override val listEmitter: Observable<out ListScreenModel<QuestPlay>> by lazy { viewModel.questPlayListModelEmitter }

    /**
     * Maps the same emitter to a ResponseState so loading, loaded and failure states track the
     * list models exactly.
     */
    override val stateEmitter: Observable<ResponseState> by lazy { viewModel.questPlayListModelEmitter.map { it.toState() } }

    abstract val viewModel: AbstractQuestStatisticsViewModel

    override fun loadEntities(sqlBuilder: QuestPlaySqlBuilder) {
        viewModel.loadQuestPlayList(sqlBuilder)
    }

    override fun onEntityClicked(entity: QuestPlay) {}

    /**
     * Built lazily since context is only available once the fragment is attached.
     */
    override val swipeHandler: ItemTouchHelper.SimpleCallback by lazy {
        object : SwipeToDelete(context) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }
    }
}
