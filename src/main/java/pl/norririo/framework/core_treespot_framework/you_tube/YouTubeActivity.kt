package pl.norririo.framework.core_treespot_framework.you_tube

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import pl.norririo.library.android_utils_library.getURL

/**
 * Plays the YouTube video at the URL of its extras (putURL) in a full-screen web view.
 */
class YouTubeActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        setContentView(webView)
        intent.extras?.getURL()?.let { webView.loadUrl(it) }
    }
}
