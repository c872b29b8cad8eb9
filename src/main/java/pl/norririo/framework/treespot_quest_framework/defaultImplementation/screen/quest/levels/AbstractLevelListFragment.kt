/*
 * Base list screen for quest levels that connects the shared AbstractBasicListFragment behaviour
 * to a view model supplied by a subclass. Loads are sent to viewModel.loadQuestLevels with a
 * QuestLevelSqlBuilder, and results come back as list models on the view model's
 * questLevelListModelEmitter. Subclasses only need to provide that view model.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.levels

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.list.AbstractBasicListFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view.SwipeToDelete
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestLevelSqlBuilder
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.AbstractUserViewModel
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel

abstract class AbstractLevelListFragment : AbstractBasicListFragment<QuestLevel, QuestLevelSqlBuilder>() {

    override val layoutId: Int
        get() = R.layout.base_fragment_list

    override val defaultSqlBuilder: QuestLevelSqlBuilder = QuestLevelSqlBuilder().withAll()

    override fun loadEntities(sqlBuilder: QuestLevelSqlBuilder) {
        viewModel.loadQuestLevels(sqlBuilder)
    }

    /**
     * Lazy so the abstract viewModel, which a subclass initialises, is only read when the emitter
     * is first accessed and not while this base class is being constructed.
     */
    override val listEmitter: Observable<out ListScreenModel<QuestLevel>> by lazy { viewModel.questLevelListModelEmitter }

    /**
     * Lazy because SwipeToDelete is built with the fragment's context, which is only read on first
     * access.
     */
    override val swipeHandler: ItemTouchHelper.SimpleCallback by lazy {
        object : SwipeToDelete(context) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Swiping does nothing on this list.
            }

        }
    }

    /**
     * Used both to start level loads and to emit their results.
     */
    abstract val viewModel: AbstractUserViewModel
}
