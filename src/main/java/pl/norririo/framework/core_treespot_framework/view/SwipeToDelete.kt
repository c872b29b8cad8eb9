/*
 * Sets up swipe-to-delete on RecyclerView rows. The callback allows only left swipes and no
 * dragging, and it paints the uncovered strip before drawing the moving row.
 */
package pl.norririo.framework.core_treespot_framework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import pl.norririo.framework.core_treespot_framework.R

/**
 * Lets a list's rows be swiped to the left over a delete-coloured background; the list decides in
 * onSwiped what the swipe does.
 */
abstract class SwipeToDelete(context: Context?) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Without a context the colour is 0, which is fully transparent, so nothing shows behind the
     * row.
     */
    private val background = ColorDrawable(context?.let { ContextCompat.getColor(it, R.color.swipe_to_delete_background) } ?: 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val row = viewHolder.itemView
        // dX is negative on a left swipe, so the strip reaches back from the row's right edge. A
        // row ending at 1080 and swiped by -200 colours 880 to 1080.
        background.setBounds(row.right + dX.toInt(), row.top, row.right, row.bottom)
        background.draw(canvas)
        // The row is drawn after the background, so it stays on top of it.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
