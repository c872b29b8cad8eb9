/*
 * Turns each loading, content or error result for a trip's audio items into the next list state by
 * copying the previous state. On content, it flags the nearest unvisited item and orders rows with
 * AudioListViewComparator.
 */
package pl.norririo.treespot.application_audioguide.list

import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.AudioItem
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.mvvm.architecture.lce.Lce

class AudioGuideViewModel(
    tripId: Int,
    audioGuideManager: AudioguideManager
) : AudioGuideLogicViewModel<AudioGuideViewState<AudioListView>>(
    AudioGuideViewState<AudioListView>(),
    tripId,
    audioGuideManager
) {

    override fun mapResultToViewState(
        lastState: AudioGuideViewState<AudioListView>,
        result: Lce<List<AudioItem>>
    ): AudioGuideViewState<AudioListView> = when (result) {
        is Lce.Loading -> lastState.copy(isLoading = true, showError = false)
        is Lce.Content -> with(result.content) {
            // Nearest unvisited item by whole-number distance; for example, 12.7 and 12.2 both
            // become 12, and the stable sort keeps input order, so the earlier one wins. The id is
            // 0 when no item is unvisited.
            val closestId = filter { !it.isVisited }
                .sortedBy { it.distanceFromUser.toInt() }
                .firstOrNull()?.id ?: 0

            val audioListViews = map { entity ->
                AudioListView(
                    id = entity.id,
                    itemId = entity.itemId,
                    name = entity.name,
                    isVisited = entity.isVisited,
                    isClosest = entity.id == closestId,
                    distanceFromUser = entity.distanceFromUser
                )
            }.sortedWith(AudioListViewComparator())

            // Loaded content also clears any earlier error flag.
            lastState.copy(isLoading = false, showError = false, content = audioListViews)
        }

        is Lce.Error -> lastState.copy(isLoading = false, showError = true)
    }


}
