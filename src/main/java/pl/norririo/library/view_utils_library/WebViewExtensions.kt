package pl.norririo.library.view_utils_library

import android.webkit.WebView

/**
 * Loads the HTML as UTF-8 text with no base URL, so characters such as '#' or '%' need no
 * escaping.
 */
fun WebView.loadData(html: String) = loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
