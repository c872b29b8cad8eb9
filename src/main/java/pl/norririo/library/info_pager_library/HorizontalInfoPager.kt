/*
 * setInfoItems builds one icon per item, then calls select, which repaints every icon and fills
 * the bottom view. setBottomLayout swaps the bottom view and replays the current selection on it.
 * The bottom view's handlers read items, data and selected when tapped, so they follow later calls
 * without being set again.
 */
package pl.norririo.library.info_pager_library

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

/**
 * A row of item icons over a line and a bottom layout. Tapping an enabled icon selects its item;
 * the bottom layout shows the selected item's label and info (views info_pager_label and
 * info_pager_info), and tapping it runs the item's click with the pager's data.
 */
class HorizontalInfoPager(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val iconRow = LinearLayout(context)
    private val line = View(context)
    private var bottomView: View = View(context)
    private var items: List<InfoItem> = emptyList()
    private var data: Any? = null
    /**
     * -1 means nothing is selected, and select then hides the bottom view.
     */
    private var selected = -1

    init {
        orientation = VERTICAL
        line.setBackgroundColor(Color.LTGRAY)
        addView(iconRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The line is 2 dp tall in pixels, e.g. 6 px at density 3.
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, (2 * resources.displayMetrics.density).toInt()))
        setBottomLayout(R.layout.info_pager_bottom_layout)
    }

    fun setBottomLayout(@LayoutRes layoutId: Int) {
        // The old bottom view and its listeners are removed first, so only one bottom view is ever
        // attached.
        removeView(bottomView)
        bottomView = LayoutInflater.from(context).inflate(layoutId, this, false)
        bottomView.setOnClickListener { items.getOrNull(selected)?.click?.invoke(data) }
        bottomView.setOnLongClickListener {
            val longClick = items.getOrNull(selected)?.longClick
            longClick?.invoke(data)
            // Returning false when the item has no long click lets the event go on unhandled.
            longClick != null
        }
        addView(bottomView)
        // Gives the new layout the current label, info and visibility; during init nothing is
        // selected, so it starts hidden.
        select(selected)
    }

    /** The first enabled item is selected; with none enabled, the bottom layout is hidden. */
    fun setInfoItems(items: List<InfoItem>, data: Any?) {
        this.items = items
        this.data = data
        iconRow.removeAllViews()
        val padding = (8 * resources.displayMetrics.density).toInt()
        items.forEachIndexed { index, item ->
            val icon = ImageView(context)
            icon.setPadding(padding, padding, padding, padding)
            icon.isEnabled = item.enabled
            if (item.enabled) {
                // Disabled icons get no listener, so tapping can never select them.
                icon.setOnClickListener { select(index) }
            } else if (item.disabledDrawableId == null) {
                // Disabled icons are faded only when there is no disabled drawable to show.
                icon.alpha = 0.3f
            }
            // Width 0 with weight 1 gives each icon an equal share of the row.
            iconRow.addView(icon, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        select(items.indexOfFirst { it.enabled })
    }

    fun setLineColor(@ColorRes colorId: Int) {
        line.setBackgroundColor(ContextCompat.getColor(context, colorId))
    }

    private fun select(index: Int) {
        selected = index
        items.forEachIndexed { i, item ->
            val drawableId = when {
                // A disabled item shows its disabled image and the selected item its clicked
                // image, each falling back to drawableId.
                !item.enabled -> item.disabledDrawableId ?: item.drawableId
                i == index -> item.clickedDrawableId ?: item.drawableId
                else -> item.drawableId
            }
            (iconRow.getChildAt(i) as ImageView).setImageResource(drawableId)
        }
        val item = items.getOrNull(index)
        bottomView.visibility = if (item == null) View.GONE else View.VISIBLE
        // Safe calls let a custom bottom layout leave out either text view.
        bottomView.findViewById<TextView>(R.id.info_pager_label)?.text = item?.label
        bottomView.findViewById<TextView>(R.id.info_pager_info)?.text = item?.info
    }
}
