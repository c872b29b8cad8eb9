package pl.norririo.framework.treespot_quest_framework.custom_fragment.puzzle

import android.view.View

/**
 * Told the grid's views in their new order, row by row, each time the user moves one.
 */
interface OnRearrangeListener {
    fun onRearrange(list: List<View>)
}
