/*
 * Stores marker positions in a private SharedPreferences string set, each entry written as
 * "id;height;width". setMarker adds an entry only when no stored entry has the same id, so the
 * first position saved for an id is kept. getMarkerPosition parses entries back into a
 * SavedPosition, and resetMarkers drops them all.
 */
package pl.norririo.library.horizontal_panorama_view

import android.content.Context
import android.content.SharedPreferences
import pl.norririo.library.horizontal_panorama_view.model.SavedPosition

class Preferences(private val context: Context) {

    private val SHARED_PREFERENCES = "HORIZONTAL_PANORAMA_SHARED_PREFERENCES"
    private val IDS = "HORIZONTAL_PANORAMA_MARKER_IDS"

    private val preferences: SharedPreferences by lazy { context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE) }

    /**
     * Copies the stored set into a list, which is empty when nothing is stored.
     */
    private val markers: List<String>
        get() {
            val result = ArrayList<String>()
            val set: Set<String>? = preferences.getStringSet(IDS, null)
            if (set != null) {
                result.addAll(set)
            }
            return result
        }

    fun setMarker(id: Long, height: Double, width: Double) {
        // Collects the id part of each stored entry, used for the duplicate check below.
        val storedIds = HashSet<String>()

        // A new set is written because the set returned by getStringSet must not be modified.
        val newMarkers = HashSet<String>()

        val set: Set<String>? = preferences.getStringSet(IDS, null)
        if (set != null) {
            newMarkers.addAll(set)
            for (marker in set) {
                val temp = marker.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                storedIds.add(temp.toTypedArray()[0])
            }
        }

        // With "5;0.3;0.7" stored, a later setMarker(5, ...) writes nothing.
        if (!storedIds.contains(id.toString())) {
            newMarkers.add("$id;$height;$width")
            preferences.edit().putStringSet(IDS, newMarkers).apply()
        }
    }

    fun resetMarkers() {
        // Putting a null set removes the key, so markers then reads an empty list.
        preferences.edit().putStringSet(IDS, null).apply()
    }

    fun getMarkerPosition(id: Long): SavedPosition? {
        for (marker in markers) {
            // content[1] is the height and content[2] the width, in the order setMarker writes
            // them.
            val content = marker.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (content[0] == id.toString()) {
                return SavedPosition(content[1].toDouble(), content[2].toDouble())
            }
        }

        return null
    }
}
