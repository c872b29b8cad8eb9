package pl.norririo.treespot.application_audioguide.list

import android.view.View

import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder

open class AudioGuideViewHolder(itemView: View) : BaseViewHolder<AudioListView>(itemView) {
    protected val audioGuideBinder = AudioGuideBinder(itemView)
    override fun bind(position: Int, entity: AudioListView) {
        audioGuideBinder.bind(entity)
    }

    /**
     * Only the latest payload is read, in the index order built by
     * AudioGuideDiffCallback.getChangePayload. The title is not rebound because names are not part
     * of the content comparison.
     */
    override fun bindWithPayload(position: Int, t: AudioListView, payloads: MutableList<Any>) {
        val payload = payloads.last() as ArrayList<*>
        val distance = payload[0] as Number
        audioGuideBinder.rebindDistanceFromUser(distance)
        val isVisited = payload[1] as Boolean
        audioGuideBinder.setVisitedPlaceLayout(isVisited)
        val isClosest = payload[2] as Boolean
        audioGuideBinder.setClosestItem(isClosest)
        // Set after both flags are known because closest takes priority over visited.
        audioGuideBinder.setAudioIcon(isVisited, isClosest)
    }
}
