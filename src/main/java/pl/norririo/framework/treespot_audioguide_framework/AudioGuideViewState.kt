/*
 * Screen state holding loading and error flags plus the list content.
 */
package pl.norririo.framework.treespot_audioguide_framework

data class AudioGuideViewState<T>(
    val isLoading: Boolean = false,
    val showError: Boolean = false,
    val content: List<T> = emptyList()
)
