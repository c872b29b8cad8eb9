package pl.norririo.framework.treespot_quest_framework.client

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class QuestWebViewClient(private val callback : (WebViewCallback) -> Unit) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // This older overload is still called on API levels below 24. A quest link returns true;
        // anything else falls back to the default handling.
        return (url?.let { onTaskUrlLoading(it) } ?: false)
            || super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * This overload is used from API 24 on. It runs the same quest-link check on the request URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return (request?.let { onTaskUrlLoading(it.url.toString()) } ?: false)
                || super.shouldOverrideUrlLoading(view, request)
    }

    // Handles quest:// links; the part after "?" carries the argument
    private fun onTaskUrlLoading(url: String): Boolean {
        val args = url.split("?").dropLastWhile { it.isEmpty() }.toTypedArray()

        // Only the part before the first "?" picks the callback. Only the prompt link reads
        // args[1]; a prompt link without a number there is ignored.
        when(args[0]) {

            "quest://fail" -> callback(WebViewCallback.FailCallback())
            "quest://success" -> callback(WebViewCallback.SuccessCallback())
            "quest://qr" -> callback(WebViewCallback.QrCallback())
            "quest://ar" -> callback(WebViewCallback.ArCallback())
            "quest://youTube" -> callback(WebViewCallback.YouTubeCallback())
            "quest://prompt" -> args.getOrNull(1)?.toIntOrNull()?.let { callback(WebViewCallback.PromptCallback(it)) }
            else -> return false
        }

        // Returning true keeps the WebView from loading the quest link itself.
        return true
    }
}
