/*
 * Shows an about screen. On creation it writes the toolbar title and the version text from the
 * intent extras. Then, if the extras hold a slug, it queries the matching item and renders its
 * description as styled HTML in a WebView. The query's subscription is added to
 * onDestroyCompositeDisposable, and its result is handled on the main thread.
 */
package pl.norririo.treespot.application_basic.screen.general

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.getVersion
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.extensions.getSlug
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.android_utils_library.getTitle
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseActivity

/**
 * About the application: under a toolbar with the title of the extras (putTitle), the version
 * (putVersion) and the description of the item whose slug they name (putSlug), from the database.
 */
class AboutAppActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_about_app

    /**
     * Lazy and built on the base inflater with the toolbar layout; showTitle finds the title and
     * menu views through this inflater's toolbarView.
     */
    override val inflater: CoreInflater by lazy { super.inflater.withToolbar(R.layout.toolbar_base) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without extras gets an empty Bundle, so the title, version and slug readers
        // below receive a Bundle rather than null.
        val extras = intent.extras ?: Bundle()
        showTitle(extras.getTitle())
        // The ?. skips the version text when the layout has no about_version view.
        findViewById<TextView>(R.id.about_version)?.text = getString(R.string.about_version, extras.getVersion())
        // Without a slug nothing is loaded, and the screen keeps only its title and version.
        val slug = extras.getSlug() ?: return
        val builder = ItemSqlBuilder().withAllForItem()
        // Narrows the item query to rows whose item.slug equals the slug from the extras.
        builder.filterCreator.addToFilter("item.slug") { FilterOption.EQ(it, slug) }
        // Results are moved to the main thread because showContent touches views. Only the first
        // item is shown, an empty result leaves the WebView untouched, and errors are only
        // printed.
        onDestroyCompositeDisposable.add(ItemRepository(ItemConverter()).loadItems(builder)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> items.firstOrNull()?.let { showContent(it.description) } }, { it.printStackTrace() }))
    }

    private fun showContent(description: String) {
        val fontSettings = BaseTreespotApplication.settings.fontSettings
        // The transparent background lets the layout behind show through the page. The decorator
        // wraps the description with the alignment and the font, color and size from the app's
        // font settings, and the result is loaded as UTF-8 HTML with no base URL.
        findViewById<WebView>(R.id.about_content)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            loadDataWithBaseURL(
                null,
                WebViewDecorator()
                    .removeHorizontalScroll()
                    .setTextAligment("left")
                    .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                    .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                    .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                    .build(description),
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    /**
     * The toolbar's title, and its button that opens the side menu.
     */
    private fun showTitle(title: String?) {
        // Both the activity title and the toolbar's text view get the same value, null included.
        this.title = title
        inflater.toolbarView?.findViewById<TextView>(R.id.toolbar_title)?.text = title
        inflater.toolbarView?.findViewById<View>(R.id.toolbar_menu)?.onClick { onMenuPressed() }
    }
}
