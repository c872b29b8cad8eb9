/*
 * Places panorama markers. createPosition first asks Preferences for a stored fraction pair for
 * the marker id and scales it to the view. Otherwise generatePosition draws random fractions,
 * storing them only when the point clears the other markers, and createPosition retries until
 * positionValid passes or 1000 tries are used. x lands right of a width margin and y in the top
 * 60% of the height.
 */
package pl.norririo.library.horizontal_panorama_view.utils

import android.content.Context

import java.util.ArrayList

import kotlin.math.abs

import pl.norririo.library.horizontal_panorama_view.Preferences
import pl.norririo.library.horizontal_panorama_view.model.Marker
import pl.norririo.library.horizontal_panorama_view.model.Position
import pl.norririo.library.horizontal_panorama_view.model.SavedPosition

class PositionGenerator(private val context: Context, private val height: Int, private val width: Int) {

    /**
     * Fraction of the width kept free on the left only; with width 1000, x starts at 150.
     */
    private val MARGIN = 0.15

    /**
     * A stored position returns at once with no overlap check. After 1000 failed tries the last
     * generated position is returned even if it overlaps.
     */
    fun createPosition(markerId: Int, markerList: ArrayList<Marker>): Position {
        var i = 0
        var position: Position
        do {
            i++
            val preferences = Preferences(context)
            val savedPosition: SavedPosition? = preferences.getMarkerPosition(markerId.toLong())
            if (savedPosition != null) {
                val x = getWidth(width, savedPosition.width)
                val y = getHeight(height, savedPosition.height)
                return Position(x, y)
            } else {
                position = generatePosition(markerId.toLong(), markerList)
            }
        } while (!positionValid(position, markerList) && i < 1000)
        return position
    }

    private fun generatePosition(id: Long, markerList: ArrayList<Marker>): Position {
        val randomh = Math.random()
        val y = getHeight(height, randomh)
        val randomw = Math.random()
        val x = getWidth(width, randomw)
        // The raw fractions are stored, not the scaled coordinates, so a later size change
        // rescales the marker. Only a position clear of the other markers is stored.
        if (positionValid(Position(x, y), markerList)) Preferences(context).setMarker(id, randomh, randomw)
        return Position(x, y)
    }

    // Valid only when at least 50 away from every marker on both axes.
    private fun positionValid(pos: Position, markerList: ArrayList<Marker>): Boolean {
        var valid = true
        for (marker in markerList) {
            val diffX = abs(pos.x - marker.position.x)
            val diffY = abs(pos.y - marker.position.y)
            // toInt truncates, so a gap of 49.9 counts as 49 and fails. An empty list makes every
            // position valid.
            if (diffX.toInt() < 50 || diffY.toInt() < 50) {
                valid = false
            }
        }
        return valid
    }

    private fun getHeight(height: Int, randomh: Double): Double {
        // Height 500 with fraction 0.5 gives 0.5 * 300 = 150.
        return randomh * (height * 0.6)
    }

    private fun getWidth(width: Int, randomw: Double): Double {
        val margin = width * MARGIN
        // Width 1000 with fraction 0.5 gives 150 + 0.5 * 850 = 575.
        return margin + randomw * (width - margin)
    }
}
