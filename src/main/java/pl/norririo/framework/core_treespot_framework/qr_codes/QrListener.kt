package pl.norririo.framework.core_treespot_framework.qr_codes

import android.app.Activity

/**
 * Handles what a QR code scanned from a screen of the app says.
 */
interface QrListener {
    fun onQrCodeScanned(activity: Activity, content: String)
}
