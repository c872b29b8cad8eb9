/*
 * Converts the loading results for a trip's audio items into map view states. The Loading and
 * Error results only flip the flags on a copy of the previous state, so the last content stays in
 * place. A Content result replaces the list, turning each item into a map item with missing
 * coordinates set to 0.0, and flags the nearest item to the user as closest.
 */
package pl.norririo.treespot.application_audioguide.map

import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.AudioItem
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.mvvm.architecture.lce.Lce

class AudioGuideMapViewModel(tripId: Int, audioGuideManager: AudioguideManager) : AudioGuideLogicViewModel<AudioGuideViewState<AudioMapItem>>(AudioGuideViewState(), tripId, audioGuideManager) {

    override fun mapResultToViewState(lastState: AudioGuideViewState<AudioMapItem>, result: Lce<List<AudioItem>>): AudioGuideViewState<AudioMapItem> = when (result) {
        is Lce.Loading -> lastState.copy(isLoading = true, showError = false)
        is Lce.Content -> {
            // The distances are compared after toInt, so values that convert to the same integer
            // tie, and the stable sort then keeps them in list order. An empty list gives null,
            // and no item is flagged.
            val closestAudioItem = result.content.sortedBy { it.distanceFromUser.toInt() }.firstOrNull()
            lastState.copy(
                    isLoading = false,
                    showError = false,
                    content = result.content.map {
                        // Closest is decided by comparing ids, so every item that shares the
                        // nearest item's id is flagged.
                        AudioMapItem(
                                it.id,
                                it.latitude ?: 0.0,
                                it.longitude ?: 0.0,
                                0.0,
                                it.itemId,
                                it.name,
                                it.isVisited,
                                it.id == closestAudioItem?.id
                        )
                    }
            )
        }
        is Lce.Error -> lastState.copy(isLoading = false, showError = true)
    }
}
