package pl.norririo.treespot.application_basic.screen.event.list

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleEvent
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.event.detail.EventDetailActivity

/**
 * The events of the screen's tasks (ItemListTaskFactory) with their dates; a row opens the
 * event's detail. Each loaded list goes to the host activity, if it is an OnItemsListener.
 */
class EventListFragment : AbstractItemListFragment<SimpleEvent>() {

    override val layoutManager by lazy { LinearLayoutManager(context) }

    override val adapter by lazy {
        ItemAutoNotifyAdapter(BaseViewHolderManager { parent: ViewGroup? ->
            EventViewHolder(layoutInflater.inflate(R.layout.row_event, parent, false))
        }).apply { setOnViewClicked { _, _, event -> context.startWithItemId(event.id, EventDetailActivity::class.java) } }
    }

    override val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(EventListViewModel::class.java) }

    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder().withAllForItem()

    /**
     * A new query of the screen's events, to narrow further.
     */
    val baseBuilder: ItemSqlBuilder
        get() = ItemListTaskFactory.prepareSqlBuilder(arguments, ItemSqlBuilder().withAllForItem())

    override val possibleComparators get() = SimpleItem.comparators

    override fun copyWithNewDistance(entity: SimpleEvent, newDistance: String, newNumberDistance: Long) =
        entity.copy(distanceFromUser = newDistance, doubleDistanceFromUser = newNumberDistance)

    fun loadItems(builder: () -> ItemSqlBuilder) = viewModel.loadItems(builder())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.listEmitter
            .ofType(ListScreenModel.Loaded::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { loaded -> (activity as? OnItemsListener)?.onItemsLoaded(loaded.data.filterIsInstance<SimpleEvent>()) }
            .addTo(compositeDisposable)
    }
}
