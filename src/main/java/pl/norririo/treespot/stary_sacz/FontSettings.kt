/*
 * Gives web views their text colour, font name and font file path, which is an Android asset URL
 * inside the APK.
 */
package pl.norririo.treespot.stary_sacz

import pl.norririo.framework.core_treespot_framework.configuration.BaseFontSettings

object FontSettings : BaseFontSettings() {
    override val WEB_VIEW_FONT_COLOR: String
        get() = "#64686b"
    override val WEB_VIEW_FONT: String
        get() = "myriad_pro_regular"
    override val WEB_VIEW_FONT_PATH: String
        get() = "file:///android_asset/myriad_pro_regular.OTF"
}
