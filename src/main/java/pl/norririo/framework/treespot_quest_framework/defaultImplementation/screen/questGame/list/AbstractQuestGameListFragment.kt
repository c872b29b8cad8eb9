package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.list

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.list.AbstractBasicListFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view.SwipeToDelete
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestGameSqlBuilder
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questGame.AbstractQuestGameViewModel
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGameId
import pl.norririo.library.android_utils_library.putTitle

/**
 * This fragment is responsible of loading quest game list and binding it
 *
 * Method onEntityClicked starts the quest detail activity but you have an opportunity to change this behavior
 *
 **/

abstract class AbstractQuestGameListFragment : AbstractBasicListFragment<QuestGame, QuestGameSqlBuilder>() {

    abstract val viewModel: AbstractQuestGameViewModel
    abstract val questDetailActivityClass: Class<out AppCompatActivity>

    override val layoutId = R.layout.base_fragment_list

    /**
     * Built once per fragment instance, so defaultSqlBuilder is this same builder object on every
     * read.
     */
    override val defaultSqlBuilder: QuestGameSqlBuilder = QuestGameSqlBuilder()
        .withName()
        .withPhoto()
        .withHasPlayGame()

    /**
     * Lazy, so the abstract viewModel is first read on the first read of listEmitter, not
     * during construction. Later reads return the same Observable.
     */
    override val listEmitter: Observable<out ListScreenModel<QuestGame>> by lazy { viewModel.questGameListModelEmitter }

    /**
     * Lazy, so context is read on first use. A fragment's context is null before it is attached.
     */
    override val swipeHandler: ItemTouchHelper.SimpleCallback by lazy {
        object : SwipeToDelete(context) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }
    }

    /**
     * The detail fragment reads this id with getGameId and skips loading when it is 0, so an
     * entity with id 0 opens a detail screen that loads nothing.
     */
    override fun onEntityClicked(entity: QuestGame) {
        val bundle = Bundle().putGameId(entity.id).putTitle(entity.name)
        context.startWithBundle(bundle, questDetailActivityClass)
    }

    /**
     * This only starts the load. Results arrive through the view model's list emitter.
     */
    override fun loadEntities(sqlBuilder: QuestGameSqlBuilder) {
        viewModel.loadQuestGames(sqlBuilder)
    }
}
