// Stand-in for the in-house map library library.admistad.pl.map_library: the colours of the
// cluster icons drawn by DefaultIconGenerator.
package library.admistad.pl.map_library.Clustering

import android.content.Context
import android.graphics.Color

class IconStyle private constructor(
    val clusterBackgroundColor: Int,
    val clusterStrokeColor: Int,
    val clusterStrokeWidth: Float,
    val clusterTextColor: Int
) {
    class Builder(context: Context) {
        private var backgroundColor = Color.DKGRAY
        private var strokeColor = Color.WHITE
        private val strokeWidth = 2 * context.resources.displayMetrics.density

        fun setClusterBackgroundColor(color: Int) = apply { backgroundColor = color }

        fun setClusterStrokeColor(color: Int) = apply { strokeColor = color }

        fun build() = IconStyle(backgroundColor, strokeColor, strokeWidth, Color.WHITE)
    }
}
