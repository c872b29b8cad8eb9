/*
 * Shows a list of places and offers a map button that opens the global map for the same selection.
 * On click, it builds a simple item query and narrows it to the category from the launching intent
 * unless that id is -1. It then turns the query into raw SQL and passes it, with a load task and a
 * POI update strategy, in the extras that start GlobalMapActivity.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putRawSql
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

class PlaceListActivity : BaseTreespotListActivity() {

    override val layoutId = R.layout.activity_place_list

    override var dataFragment: AbstractPostFragment = PlaceListFragment()

    override val viewModel: ItemListViewModel by lazy {
        ViewModelProviders.of(this).get(ItemListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The button is nullable and used through a safe call, so a layout without map_button
        // simply gets no click handler.
        val mapButton: ImageView? = findViewById(R.id.map_button)
        mapButton?.onClick {
            val bundle = Bundle()

            val sql = ItemSqlBuilder()
                .withSimple()
            // A value of -1 means no category filter. With id 7, a filterByAnyCategoryId condition
            // of EQ 7 is added. With -1, the map gets everything the simple query returns.
            if (intent.extras!!.getCategoryId() != -1) {
                sql.filterByAnyCategoryId {
                    FilterOption.EQ(it, intent.extras!!.getCategoryId())
                }
            }
            // The query is turned into SQL text here so it can be passed in the Bundle to the map
            // screen.
            val rawSql = sql.buildSql()

            bundle.putTask(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL).putMapUpdateStrategy(MapUpdateStrategy.POIS).putRawSql(rawSql)

            this.startWithDefaultAnimation(Intent(this, GlobalMapActivity::class.java).apply {
                putExtras(bundle)
            })
        }
    }
}
