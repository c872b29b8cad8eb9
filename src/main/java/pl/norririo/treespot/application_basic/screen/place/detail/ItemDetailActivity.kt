/*
 * Shows a single item's details and lets the user share it. onCreate reads the item id from the
 * launching intent and asks the view model's repository for that item. The first result is stored
 * in item. The toolbar share button later reads that field to build a send intent, so sharing
 * depends on the query having delivered a result before the click.
 */
package pl.norririo.treespot.application_basic.screen.place.detail

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.getItemId
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.ProjectSettings

class ItemDetailActivity: BaseTreespotActivity() {

    private val viewModel: ItemDetailViewModel by lazy { ViewModelProviders.of(this).get(ItemDetailViewModel::class.java) }

    override var dataFragment: AbstractPostFragment = ItemDetailFragment()

    override val inflater by lazy { super.inflater.withToolbar(R.layout.toolbar_detail) }

    override val titleProvider by lazy { viewModel.titleProvider }

    private var item: Item? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The filter compares against the id in the launching intent's extras, so this screen
        // expects those extras to be set by whoever starts it.
        val itemLoading = viewModel.itemRepository.loadItems(ItemSqlBuilder()
            .withAllForItem()
            .filterById { FilterOption.EQ(it, intent.extras!!.getItemId()) }
        ).subscribe {
            item = it.first()
        }
        // The subscription is registered with onDestroyCompositeDisposable instead of being left
        // untracked after onCreate returns.
        onDestroyCompositeDisposable.add(itemLoading)

        val share: ImageView = inflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_share_button)!!

        share.onClick {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "*/*"
            // Html.fromHtml parses the HTML description and toString drops the markup, so the
            // shared text is the plain description, the web address and the store link on three
            // lines.
            val shareBody = "${Html.fromHtml(item!!.description).toString()}\n${item!!.www}\n${ProjectSettings.GOOGLE_PLAY_STORE_LINK}"
            share.putExtra(Intent.EXTRA_SUBJECT, item!!.name)
            share.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(share, getString(R.string.share_by)))
        }
    }
}
