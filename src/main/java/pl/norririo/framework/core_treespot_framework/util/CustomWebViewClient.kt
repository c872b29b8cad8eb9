package pl.norririo.framework.core_treespot_framework.util

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The client of description WebViews: links open in the apps that handle them (browser, phone,
 * mail), and scrollPanel, the panel the WebView scrolls in, is laid out again once the page is
 * loaded so that it fits the page.
 */
class CustomWebViewClient(private val context: Context?, private val scrollPanel: View?) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val context = context ?: return false
        val intent = Intent(Intent.ACTION_VIEW, request.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            true
        } else false
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        scrollPanel?.requestLayout()
    }
}
