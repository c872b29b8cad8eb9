package pl.norririo.framework.core_treespot_framework.configuration

/**
 * How the app's WebViews show text: colour, font (its name and asset path) and size in pixels.
 */
abstract class BaseFontSettings {
    open val WEB_VIEW_FONT_COLOR: String = "#000000"
    open val WEB_VIEW_FONT: String = "sans-serif"
    open val WEB_VIEW_FONT_PATH: String = ""
    open val WEB_VIEW_FONT_SIZE: Int = 14
}
