package pl.norririo.treespot.application_basic.screen.article

import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.placeList.TripPlaceViewHolder
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

/**
 * The articles of the screen's tasks; a row opens the article's detail.
 */
class ArticleListFragment : AbstractItemListFragment<SimpleItem>() {

    override val layoutManager by lazy { LinearLayoutManager(context) }

    override val adapter by lazy {
        ItemAutoNotifyAdapter(BaseViewHolderManager { parent: ViewGroup? ->
            TripPlaceViewHolder(layoutInflater.inflate(R.layout.row_article, parent, false))
        }).apply { setOnViewClicked { _, _, article -> context.startWithItemId(article.id, ArticleDetailActivity::class.java) } }
    }

    override val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(ItemListViewModel::class.java) }

    override val possibleComparators get() = SimpleItem.comparators

    override fun copyWithNewDistance(entity: SimpleItem, newDistance: String, newNumberDistance: Long) =
        entity.copy(distanceFromUser = newDistance, doubleDistanceFromUser = newNumberDistance)
}
