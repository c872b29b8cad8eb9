package pl.norririo.library.view_utils_library

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }

fun View.showView() {
    visibility = View.VISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}

/**
 * True shows the view, false hides it (GONE).
 */
fun View.setVisibilityBoolean(isVisible: Boolean) = if (isVisible) showView() else hideView()

/**
 * Reads the colour only when the background is a plain colour, else transparent.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

fun View.setLeftPadding(padding: Int) = setPadding(padding, paddingTop, paddingRight, paddingBottom)

fun View.setRightPadding(padding: Int) = setPadding(paddingLeft, paddingTop, padding, paddingBottom)

/**
 * Draws the view into a new bitmap, scaled by percent of its laid-out size: 100 is full size,
 * 50 half of each side.
 */
fun View.toBitmap(scale: Float = 100f): Bitmap {
    val factor = scale / 100f
    val bitmap = Bitmap.createBitmap((width * factor).toInt(), (height * factor).toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.scale(factor, factor)
    draw(canvas)
    return bitmap
}
