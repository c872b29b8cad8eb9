/*
 * Decides when an audio guide row needs redrawing by comparing distances truncated to Int (12.3
 * and 12.9 match) plus the visited and closest flags.
 */
package pl.norririo.treespot.application_audioguide.list

import kotlin.collections.mutableListOf

import pl.norririo.library.lists.recyclerView.system.DefaultItemCallback

class AudioGuideDiffCallback : DefaultItemCallback<AudioListView>() {

    override fun areContentsTheSame(first: AudioListView, second: AudioListView): Boolean {
        return first.distanceFromUser.toInt() == second.distanceFromUser.toInt() &&
                first.isVisited == second.isVisited &&
                first.isClosest == second.isClosest
    }

    /**
     * Index order 0 distance, 1 visited, 2 closest is what AudioGuideViewHolder.bindWithPayload
     * reads.
     */
    override fun getChangePayload(oldItem: AudioListView, newItem: AudioListView): Any? =
        mutableListOf(newItem.distanceFromUser, newItem.isVisited, newItem.isClosest)
}
