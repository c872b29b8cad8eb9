// Stand-in for the in-house map library library.admistad.pl.map_library: draws cluster icons (a
// ring with the item count) in the set IconStyle; subclasses give the item icons.
package library.admistad.pl.map_library.Clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

abstract class DefaultIconGenerator<T : ClusterItem>(context: Context) : IconGenerator<T> {

    private var iconStyle = IconStyle.Builder(context).build()

    fun setIconStyle(iconStyle: IconStyle) {
        this.iconStyle = iconStyle
    }

    override fun getClusterIcon(cluster: Cluster<T>, textSize: Int): BitmapDescriptor {
        val size = (textSize * 2 + 2 * iconStyle.clusterStrokeWidth).toInt()
        val radius = size / 2f
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = iconStyle.clusterBackgroundColor
        canvas.drawCircle(radius, radius, radius, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = iconStyle.clusterStrokeWidth
        paint.color = iconStyle.clusterStrokeColor
        canvas.drawCircle(radius, radius, radius - iconStyle.clusterStrokeWidth / 2, paint)
        paint.style = Paint.Style.FILL
        paint.color = iconStyle.clusterTextColor
        paint.textSize = textSize.toFloat()
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(cluster.items.size.toString(), radius, radius - (paint.descent() + paint.ascent()) / 2, paint)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
