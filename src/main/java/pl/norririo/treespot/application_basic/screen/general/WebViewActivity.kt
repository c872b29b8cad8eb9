package pl.norririo.treespot.application_basic.screen.general

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.library.android_utils_library.getTitle
import pl.norririo.library.android_utils_library.getURL
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseActivity

/**
 * The page at the URL of the extras (putURL) under a toolbar with their title (putTitle).
 */
class WebViewActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_web_view

    override val inflater: CoreInflater by lazy { super.inflater.withToolbar(R.layout.toolbar_base) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitle(intent.extras?.getTitle())
        findViewById<WebView>(R.id.web_view)?.apply {
            // Links open in this view rather than in a browser.
            webViewClient = WebViewClient()
            intent.extras?.getURL()?.let { loadUrl(it) }
        }
    }

    /**
     * The toolbar's title, and its button that opens the side menu.
     */
    private fun showTitle(title: String?) {
        this.title = title
        inflater.toolbarView?.findViewById<TextView>(R.id.toolbar_title)?.text = title
        inflater.toolbarView?.findViewById<View>(R.id.toolbar_menu)?.onClick { onMenuPressed() }
    }
}
