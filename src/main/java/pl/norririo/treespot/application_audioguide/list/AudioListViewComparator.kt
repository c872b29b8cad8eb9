/*
 * Orders list rows with unvisited items before visited ones, and within each group by distance
 * truncated to whole units.
 */
package pl.norririo.treespot.application_audioguide.list

class AudioListViewComparator : Comparator<AudioListView> {
    override fun compare(first: AudioListView, second: AudioListView): Int = when {
        first.isVisited && !second.isVisited -> 1
        !first.isVisited && second.isVisited -> -1
        else -> first.distanceFromUser.toInt() - second.distanceFromUser.toInt()
    }
}
