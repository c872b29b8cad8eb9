/*
 * Shows one event's detail screen and lets the user share it. In onCreate the activity loads the
 * event named by the intent's item id from the view model's repository and keeps it in event. The
 * share button in the detail toolbar reads that field. The screen content comes from
 * EventDetailFragment, which gets the same view model class through this activity.
 */
package pl.norririo.treespot.application_basic.screen.event.detail

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.getItemId
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseTreespotActivity

class EventDetailActivity : BaseTreespotActivity() {

    /**
     * Scoped to this activity, so EventDetailFragment's ViewModelProviders.of(activity!!) lookup
     * of the same class returns this instance.
     */
    private val viewModel: AbstractItemDetailViewModel<Item> by lazy {
        ViewModelProviders.of(this)[EventDetailViewModel::class.java]
    }

    /**
     * Read from the shared view model on first access, so the title follows whatever that relay
     * emits.
     */
    override val titleProvider: RxRelay<String> by lazy {
        viewModel.titleProvider
    }

    override var dataFragment: AbstractPostFragment = EventDetailFragment()

    /**
     * Adds the detail toolbar layout to the inherited inflater; the share button looked up below
     * is searched for in that toolbar view.
     */
    override val inflater: CoreInflater by lazy {
        super.inflater.withToolbar(R.layout.toolbar_detail)
    }

    private var event: Item? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // event stays null until this query emits; the share handler below does nothing until then.
        // Requires an item id extra, and first() throws if no item matches it.
        onDestroyCompositeDisposable.add(
            viewModel.itemRepository.loadItems(
                ItemSqlBuilder()
                    .withAllForItem()
                    .filterById { FilterOption.EQ(it, intent.extras!!.getItemId()) }
            ).subscribe { event = it.first() })

        // Both the toolbar and the button are asserted non-null, so a layout without them crashes
        // here.
        inflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_share_button)!!.onClick {
            if (event == null) return@onClick
            val intent = Intent(Intent.ACTION_SEND)
            // The wildcard MIME type lets any app that accepts ACTION_SEND offer itself.
            intent.type = "*/*"
            // Html.fromHtml turns the description markup into styled text, and the template
            // flattens it to plain text. For example, "<b>Fair</b>" becomes "Fair", followed by a
            // newline and the www value.
            val sentence = "${Html.fromHtml(event!!.description)}\n${event!!.www}"
            intent.putExtra(Intent.EXTRA_SUBJECT, event!!.name)
            intent.putExtra(Intent.EXTRA_TEXT, sentence)
            // Wrapping in a chooser shows the app picker titled with share_by every time.
            startActivity(Intent.createChooser(intent, getString(R.string.share_by)))
        }
    }
}
