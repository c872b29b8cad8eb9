package pl.norririo.framework.treespot_quest_framework.custom_fragment.puzzle

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Lays its views out in a square grid (3 columns for 9 views), each as wide as a column and as high
 * as it wants, and lets the user drag one view onto another to swap the two. While disabled it
 * takes no touches.
 */
class QuestDraggableGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * The views in grid order, row by row.
     */
    private val order = mutableListOf<View>()

    private var listener: OnRearrangeListener? = null

    private var dragged: View? = null
    private var downX = 0f
    private var downY = 0f

    private val columns: Int
        get() = Math.ceil(Math.sqrt(order.size.toDouble())).toInt().coerceAtLeast(1)

    fun setOnRearrangeListener(listener: OnRearrangeListener) {
        this.listener = listener
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        order.add(child)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        order.remove(child)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val columnWidth = width / columns
        var height = 0
        order.chunked(columns).forEach { row ->
            row.forEach {
                it.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
            }
            height += row.maxOf { it.measuredHeight }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = 0
        order.chunked(columns).forEach { row ->
            row.forEachIndexed { column, view ->
                val left = column * view.measuredWidth
                view.layout(left, top, left + view.measuredWidth, top + view.measuredHeight)
            }
            top += row.maxOf { it.measuredHeight }
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = isEnabled

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragged = viewAt(event.x, event.y)?.also { it.bringToFront() }
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> dragged?.apply {
                translationX = event.x - downX
                translationY = event.y - downY
            }
            MotionEvent.ACTION_UP -> dragged?.let { view ->
                drop(view, viewAt(event.x, event.y))
            }
            MotionEvent.ACTION_CANCEL -> dragged?.let { drop(it, null) }
        }
        return true
    }

    /**
     * Swaps the dragged view with the one it was dropped on and tells the listener the new order.
     */
    private fun drop(view: View, target: View?) {
        view.translationX = 0f
        view.translationY = 0f
        dragged = null
        if (target != null && target != view) {
            val from = order.indexOf(view)
            val to = order.indexOf(target)
            order[from] = target
            order[to] = view
            requestLayout()
            listener?.onRearrange(order.toList())
        }
    }

    /**
     * The view whose grid cell holds the point, ignoring any view's drag offset.
     */
    private fun viewAt(x: Float, y: Float): View? = order.firstOrNull {
        x >= it.left && x < it.right && y >= it.top && y < it.bottom && it != dragged
    } ?: dragged?.takeIf { x >= it.left && x < it.right && y >= it.top && y < it.bottom }
}
