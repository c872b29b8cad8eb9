package pl.norririo.treespot.application_basic.base

import android.app.Activity
import android.net.Uri
import android.os.Bundle

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.android_utils_library.putURL
import pl.norririo.library.view_utils_library.longToast
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.general.WebViewActivity

/**
 * Opens a scanned web address in the app's web view; any other text of a code is shown as it is.
 */
class CustomQrListener : QrListener {

    override fun onQrCodeScanned(activity: Activity, content: String) {
        val scheme = Uri.parse(content).scheme
        if (scheme == "http" || scheme == "https") {
            val bundle = Bundle().putTitle(activity.getString(R.string.menu_qr_codes)).putURL(content)
            activity.startWithBundle(bundle, WebViewActivity::class.java)
        } else {
            activity.longToast(content)
        }
    }
}
