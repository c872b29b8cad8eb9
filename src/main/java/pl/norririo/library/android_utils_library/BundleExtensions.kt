/*
 * Stores a title and a URL in a Bundle under private keys; the put functions return the bundle, so
 * calls chain.
 */
package pl.norririo.library.android_utils_library

import android.os.Bundle

private const val TITLE = "title"
private const val URL = "url"

fun Bundle.putTitle(title: String) = apply { putString(TITLE, title) }

fun Bundle.putURL(url: String) = apply { putString(URL, url) }

fun Bundle.getURL(): String? = getString(URL)

fun Bundle.getTitle(): String? = getString(TITLE)
