package pl.norririo.framework.core.decorators

/**
 * Wraps HTML text in a page styled for the app's WebViews: font from assets, colour, size and
 * alignment of the text.
 */
class WebViewDecorator {

    private val styles = mutableListOf<String>()
    private val bodyStyles = mutableListOf<String>()
    private var head = ""

    /**
     * Fits the page and its images, videos and tables to the view's width.
     */
    fun removeHorizontalScroll() = apply {
        head += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
        bodyStyles += "overflow-x: hidden"
        bodyStyles += "word-wrap: break-word"
        styles += "img, video, iframe, table { max-width: 100%; height: auto; }"
    }

    fun setTextAligment(alignment: String) = apply { bodyStyles += "text-align: $alignment" }

    /**
     * Uses the font file at [assetPath] (a file:///android_asset/ URL) under the name [font].
     */
    fun setFont(assetPath: String, font: String) = apply {
        styles += "@font-face { font-family: '$font'; src: url('$assetPath'); }"
        bodyStyles += "font-family: '$font'"
    }

    fun setFontColor(color: String) = apply { bodyStyles += "color: $color" }

    /**
     * Font size in CSS pixels.
     */
    fun setFontSize(size: Int) = apply { bodyStyles += "font-size: ${size}px" }

    fun build(html: String): String {
        val css = (styles + "body { ${bodyStyles.joinToString("; ")} }").joinToString("\n")
        return "<html><head>$head<style type=\"text/css\">\n$css\n</style></head><body>$html</body></html>"
    }
}
