/*
 * Turns drawable resources into map marker bitmaps. The public factories load a resource through
 * ContextCompat and pass it to private helpers. The helpers paint it onto a new ARGB_8888 bitmap
 * the size of the drawable's intrinsic dimensions, and can draw a number over it, centred
 * horizontally by a measured offset.
 */
package pl.norririo.framework.treespot_audioguide_framework.map.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

class MarkerUtils {

    companion object {
        /**
         * Draws the drawable at full intrinsic size, then paints the number in the given colour at
         * a density-scaled pixel size.
         */
        private fun getMarkerIconWithText(context: Context, drawable: Drawable, index: Int, color: Int, fontSize: Int): Bitmap {
            val canvas = Canvas()
            val bm = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bm)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)
            val paint = Paint()
            paint.color = color
            // Truncates the density-scaled size, e.g. 12 at density 2.0 gives 24 pixels. The same
            // pixel value is passed for measuring, so the centring matches the drawn text.
            val scaleRatio = (fontSize * context.resources.displayMetrics.density).toInt()
            paint.textSize = scaleRatio.toFloat()
            val text = index.toString()
            // The baseline sits half the descent below the vertical middle, truncated to whole
            // pixels.
            canvas.drawText(text, getApproxXToCenterText(text, scaleRatio, canvas.width).toFloat(), (canvas.height / 2 + paint.descent() / 2).toInt().toFloat(), paint)

            return bm
        }

        private fun getMarkerIcon(drawable: Drawable): Bitmap {
            val canvas = Canvas()
            val bm = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bm)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)

            return bm
        }

        private fun getApproxXToCenterText(text: String, fontSize: Int, widthToFitStringInto: Int): Int {
            val paint = Paint()
            paint.textSize = fontSize.toFloat()
            // The left offset is half the leftover width, e.g. a 100 px canvas and text measuring
            // 20 px gives 40.
            return ((widthToFitStringInto - paint.measureText(text)) / 2.0f).toInt()
        }

        fun createTextMarkerOption(context: Context, index: Int, res: Int, textColor: Int, textSize: Int): Bitmap? {
            val drawable = ContextCompat.getDrawable(context, res)
            // Labels are one-based, so index 0 draws the text 1.
            return getMarkerIconWithText(context, drawable!!, index + 1, textColor, textSize)
        }

        fun createMarkerOption(context: Context, res: Int): Bitmap? {
            val drawable = ContextCompat.getDrawable(context, res)
            return getMarkerIcon(drawable!!)
        }
    }

}
